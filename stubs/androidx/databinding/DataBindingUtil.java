// Stand-in for androidx.databinding.DataBindingUtil (databinding-runtime, not served). inflate
// hands the inflated layout to the app's own binding class for that layout: the class named after
// the layout (task_page -> TaskPageBinding) in one of the app's databinding packages, through its
// static bind(View), as the generated binder mapper would.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class DataBindingUtil {

    private static final String[] BINDING_PACKAGES = {
            "com.alnoren.quizgame.databinding", "com.ls.lslib.databinding"
    };

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        // With attachToParent, only the parent's last child is bound. The library binds every
        // child the inflation added, which differs for a layout whose root is a merge tag.
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(view, layoutId);
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        String name = bindingName(root.getResources().getResourceEntryName(layoutId));
        for (String pkg : BINDING_PACKAGES) {
            Class<?> cls;
            try {
                cls = Class.forName(pkg + "." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Method bind = cls.getMethod("bind", View.class);
                return (T) bind.invoke(null, root);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot bind " + name, e);
            }
        }
        throw new IllegalArgumentException("no binding class for layout " + name);
    }

    private static String bindingName(String layoutName) {
        StringBuilder sb = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return sb.append("Binding").toString();
    }
}
