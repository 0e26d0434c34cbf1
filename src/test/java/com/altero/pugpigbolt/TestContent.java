package com.altero.pugpigbolt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.altero.pugpigbolt.domain.Story;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Serves the content stand-in for tests, and waits on the app's threads. */
public class TestContent {
	/** Serves stubs/content on localhost:8765, as stubs/serve.sh does, once a test run. */
	public static void serve() throws IOException {
		if (System.getProperty("stubs.served") != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		Path root = Paths.get("stubs/content");
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("stubs.served", "true");
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The feed's story with the id, once the app is ready. */
	public static Story story(String feedId, String id) {
		return App.getTimelineByFeedIdSynchronously(feedId).getArticles().stream()
				.filter(story -> story.getId().equals(id)).findFirst().get();
	}

	/** Whether the app logged a message that contains the text. */
	public static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}
}
