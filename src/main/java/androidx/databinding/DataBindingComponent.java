package androidx.databinding;

/**
 * Stands in for the interface the data-binding compiler generates. It would hold one getter per
 * class with instance binding adapters; the app has none, so it is empty.
 */
public interface DataBindingComponent {
}
