/*
 * Sends the user from onboarding to the next screen, chosen by the cached app feed's onboarding
 * metadata. The two public entry points read either the primary or the secondary action. They map
 * it to login, subscription, a login barrier or the main screen. If the metadata is missing or the
 * action is not recognised, onboarding is marked as shown and the main screen opens. Most routes
 * go through launchNextScreen, which adds the deeplink extras, replaces the task and finishes the
 * calling activity. The login-barrier route only starts its activity and does not finish the
 * caller.
 */
package core2.maz.com.core2.features.onboarding.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import core2.maz.com.core2.data.cache.CachingManager
import core2.maz.com.core2.features.onboarding.model.OnboardingMetadata
import core2.maz.com.core2.managers.PersistentManager
import core2.maz.com.core2.ui.activities.MainActivity
import core2.maz.com.core2.ui.activities.SubscriptionActivity
import core2.maz.com.core2.ui.login.LoginActivity
import core2.maz.com.core2.ui.login.barrier.LoginBarrierActivity

class OnBoardingManager {

    private val SCREEN_SIGN_IN = "signin"
    private val SCREEN_SUBS = "subs"

    /**
     * Clear-task plus new-task flags leave the launched screen as the only entry in the new task,
     * so Back cannot return to the onboarding activity, which is finished right after starting it.
     */
    private fun launchNextScreen(intent: Intent, activity: Activity, isLoginActivity : Boolean, allowSkip: Boolean, hasDeeplinkAction : Boolean, deeplinkUrl : String?) {
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("from_react" , true)
        intent.putExtra("allow_skip",allowSkip)
        intent.putExtra("actionUrl",deeplinkUrl)
        intent.putExtra("deeplinkAction",hasDeeplinkAction)

        // Only the sign-in routes pass true here. For example, action "signin" opens LoginActivity
        // with isRegistrationWall, isRegistrationLoginWall and is_comimg_from_setting all set to
        // true.
        if (isLoginActivity){
            val bundle = Bundle()
            bundle.putBoolean("isRegistrationWall", true)
            bundle.putBoolean("isRegistrationLoginWall", true)
            intent.putExtras(bundle)
            intent.putExtra("is_comimg_from_setting", true)
        }

        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * Dispatches on the primary action. The metadata's allowSkip is forwarded only to the sign-in
     * and subscription screens, while every main-screen route sends false.
     */
    fun launchBasedOnMetadata(activity: Activity, hasDeeplinkAction: Boolean, deeplinkUrl: String?){
        val appFeed = CachingManager.getAppFeed()

        val onboardingMetadata: OnboardingMetadata? = appFeed?.onboardingMetadata
        if (onboardingMetadata != null) {
            when (onboardingMetadata.action) {
                SCREEN_SIGN_IN -> {
                    val intent = Intent(activity, LoginActivity::class.java)
                    launchNextScreen(intent,activity,true, onboardingMetadata.allowSkip, hasDeeplinkAction, deeplinkUrl)
                }
                SCREEN_SUBS -> {
                    val intent = Intent(activity, SubscriptionActivity::class.java)
                    launchNextScreen(intent,activity,false, onboardingMetadata.allowSkip, hasDeeplinkAction, deeplinkUrl)

                }

                "login_url" -> launchLoginBarrierActivity(activity,"login_url")
                "register_url" -> launchLoginBarrierActivity(activity,"register_url")

                else -> {
                    // Onboarding is recorded as shown only on routes that open the main screen,
                    // not when handing off to login, subscription or a login barrier.
                    PersistentManager.SetOnBoardingFlowShown()
                    val intent = Intent(activity, MainActivity::class.java)
                    launchNextScreen(intent,activity,false, false, hasDeeplinkAction, deeplinkUrl)
                }
            }
        }
        else {
            PersistentManager.SetOnBoardingFlowShown()
            val intent = Intent(activity, MainActivity::class.java)
            launchNextScreen(intent,activity,false, false, hasDeeplinkAction, deeplinkUrl)
        }
    }

    /**
     * Same routing as launchBasedOnMetadata but keyed on secondaryAction. For example, a
     * secondaryAction of "subs" opens SubscriptionActivity even when action is "signin".
     */
    fun launchBasedOnMetadataSecondaryAction (activity: Activity, hasDeeplinkAction: Boolean, deeplinkUrl: String?) {
        val appFeed = CachingManager.getAppFeed()
        val onboardingMetadata: OnboardingMetadata? = appFeed?.onboardingMetadata
        if (onboardingMetadata != null) {
            when (onboardingMetadata.secondaryAction){
                SCREEN_SIGN_IN -> {
                    val intent = Intent(activity, LoginActivity::class.java)
                    launchNextScreen(intent,activity,true, onboardingMetadata.allowSkip, hasDeeplinkAction, deeplinkUrl)
                }
                SCREEN_SUBS -> {
                    val intent = Intent(activity, SubscriptionActivity::class.java)
                    launchNextScreen(intent,activity,false, onboardingMetadata.allowSkip, hasDeeplinkAction, deeplinkUrl)

                }

                "login_url" -> launchLoginBarrierActivity(activity,"login_url")
                "register_url" -> launchLoginBarrierActivity(activity,"register_url")

                else -> {
                    PersistentManager.SetOnBoardingFlowShown()
                    val intent = Intent(activity, MainActivity::class.java)
                    launchNextScreen(intent,activity,false, false, hasDeeplinkAction, deeplinkUrl)
                }
            }
        }
        else{
            PersistentManager.SetOnBoardingFlowShown()
            val intent = Intent(activity, MainActivity::class.java)
            launchNextScreen(intent,activity,false, false, hasDeeplinkAction, deeplinkUrl)
        }
    }

    /**
     * The action string goes through unchanged as the "customised_url" extra. No flags, deeplink
     * extras or finish() are applied on this path.
     */
    private fun launchLoginBarrierActivity(activity: Activity,action: String){
        val intent = Intent(activity, LoginBarrierActivity::class.java)
        intent.putExtra("customised_url", action)
        activity.startActivity(intent)
    }
}
