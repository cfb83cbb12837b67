// Stand-in for afinal's FinalActivity (net.tsz.afinal): after setContentView it fills the
// @ViewInject fields by findViewById and binds their click methods.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        try {
            for (Field field : getClass().getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) continue;
                View view = findViewById(inject.id());
                field.setAccessible(true);
                field.set(this, view);
                if (view != null && inject.click().length() > 0) {
                    final Method method = getClass().getMethod(inject.click(), View.class);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(FinalActivity.this, v);
                            } catch (InvocationTargetException e) {
                                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                                throw new RuntimeException(e.getCause());
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
