/*
 * Stand-in for the JS page runtime's page context and bridge (a JS engine host, not rebuilt here):
 * it holds the page's modules and dispatches a JS call by module name and @AjxMethod name to the
 * module's method, converting the JS arguments to the parameter types. A JS function argument is
 * written {"function": name}; what the Java side hands it is printed.
 */
package com.autonavi.minimap.ajx3.context;

import android.content.Context;

import com.autonavi.minimap.ajx3.core.JsFunctionCallback;
import com.autonavi.minimap.ajx3.modules.AbstractModule;
import com.autonavi.minimap.ajx3.modules.AjxMethod;
import com.autonavi.minimap.ajx3.modules.AjxModule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AjxContext implements IAjxContext {
    private final Context mNativeContext;
    private final String mJsPath;
    private final Map<String, AbstractModule> mModules = new LinkedHashMap<>();

    public AjxContext(Context nativeContext, String jsPath, List<Class<? extends AbstractModule>> modules) {
        mNativeContext = nativeContext;
        mJsPath = jsPath;
        for (Class<? extends AbstractModule> module : modules) {
            try {
                mModules.put(module.getAnnotation(AjxModule.class).value(),
                        module.getConstructor(IAjxContext.class).newInstance(this));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a module: " + module, e);
            }
        }
    }

    @Override
    public Context getNativeContext() {
        return mNativeContext;
    }

    @Override
    public String getJsPath() {
        return mJsPath;
    }

    public AbstractModule getModule(String name) {
        return mModules.get(name);
    }

    /** A JS call: the method's result (for a "sync" method), or null. */
    public Object invoke(String module, String method, JSONArray args) throws Exception {
        AbstractModule target = mModules.get(module);
        for (Method candidate : target == null ? new Method[0] : target.getClass().getMethods()) {
            AjxMethod ajx = candidate.getAnnotation(AjxMethod.class);
            if (ajx != null && ajx.value().equals(method)) {
                Class<?>[] types = candidate.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.opt(i), types[i]);
                }
                return candidate.invoke(target, values);
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == JSONObject.NULL) {
            value = null;
        }
        if (type == JsFunctionCallback.class && value instanceof JSONObject) {
            return new JsFunction(((JSONObject) value).optString("function"));
        }
        if (type == String.class) {
            return value == null ? null : value.toString();
        }
        if (!type.isPrimitive()) {
            return value;
        }
        if (type == boolean.class) {
            return Boolean.TRUE.equals(value);
        }
        Number number = value instanceof Number ? (Number) value : Double.valueOf(value == null ? "0" : value.toString());
        if (type == long.class) {
            return number.longValue();
        }
        if (type == int.class) {
            return number.intValue();
        }
        if (type == float.class) {
            return number.floatValue();
        }
        return number.doubleValue();
    }

    /** The page goes away: its modules are told. */
    public void destroy() {
        for (AbstractModule module : mModules.values()) {
            module.onModuleDestroy();
        }
    }

    /** A function of the JS page: it prints what it receives. */
    public static class JsFunction implements JsFunctionCallback {
        private final String mName;

        public JsFunction(String name) {
            mName = name;
        }

        @Override
        public Object callback(Object... args) {
            System.out.println("JS " + mName + " <- " + Arrays.toString(args));
            return null;
        }

        @Override
        public boolean isForMock() {
            return false;
        }
    }
}
