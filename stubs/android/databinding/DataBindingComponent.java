// Stand-in for the data-binding runtime (com.android.databinding:library, not served): the
// component type the project's generated bindings take. The bindings here use only static binding
// adapters, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
