// Stand-in for androidx.databinding.DataBindingComponent (generated per app by the data-binding
// processor, which does not run here): the app declares no binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
