package androidx.databinding;

/** The app's binding component type, as the data-binding compiler would generate it; the app's layouts need no adapters. */
public interface DataBindingComponent {
}
