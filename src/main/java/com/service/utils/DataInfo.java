/*
 * Forwards calls from this package to app classes that are looked up by fully qualified name, so
 * those classes are reached only through reflection at run time. Most entry points get a target
 * object with getSingletonByName, which requires a static getInstance(). They then call a member
 * through invokeOnInstance, or read or write a field found by findField. Logging goes through
 * invokeOnClass instead, which falls back to a no-argument constructor when there is no singleton.
 * findMethod and findField walk the superclass chain and make the member accessible, and every
 * entry point catches its exceptions and prints them, returning false, 0f or 911 where a value is
 * expected.
 */
package com.service.utils;

import android.webkit.WebView;

import com.activity.ParentActivity;
import com.general.files.GeneralFunctions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Reaches app classes through reflection. Instance members are resolved on the class's static
 * getInstance() singleton, or on a newly constructed object where no singleton is available.
 * Most failures are caught and printed.
 * */
public class DataInfo {
    
    private static String placeholderText = "";
    private static String placeholderTextAlt = "";
    
    /**
     * Each of these names is resolved with Class.forName on every call, so a class that cannot be
     * loaded shows up as a printed ClassNotFoundException when the call is made.
     */
    private static final String appClassName = "com.general.files.MyApp";
    private static final String loggerClassName = "com.utils.Logger";
    private static final String navigationSensorClassName = "com.utils.NavigationSensor";
    private static final String permissionHandlerClassName = "com.general.PermissionHandler";
    private static final String noLocationViewClassName = "com.general.files.OpenNoLocationView";
    private static final String communicationManagerClassName = "com.general.call.CommunicationManager";
    private static final String dateUtilsClassName = "com.datepicker.DateUtils";
    
    private static Class<?> classForName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }
    
    /**
     * Unlike getSingleton, this throws when getInstance() is missing or not static, so callers
     * drop into their catch block instead of acting on a fresh object; a null result from
     * getInstance() makes invokeOnInstance throw IllegalStateException.
     */
    private static Object getSingletonByName(String className) throws Exception {
        Class<?> clazz = classForName(className);
        Method getInstance = findMethod(clazz, "getInstance");
        if (!Modifier.isStatic(getInstance.getModifiers())) {
            throw new IllegalStateException(className + ".getInstance() must be static");
        }
        return getInstance.invoke(null);
    }
    
    public static void closeLocationView() {
        try {
            Object openNoLocationView = getSingletonByName(noLocationViewClassName);
            invokeOnInstance(openNoLocationView, "closeView", new Class[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void closePermissionView() {
        try {
            Object permissionHandler = getSingletonByName(permissionHandlerClassName);
            invokeOnInstance(permissionHandler, "closeView", new Class[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void configLocationView(boolean sendToNewIntentOnceDisabled) {
        try {
            Object openNoLocationView = getSingletonByName(noLocationViewClassName);
            // The flag is declared as boolean.class, and findMethod matches parameter types
            // exactly, so only configView(boolean) is found and never a configView(Boolean)
            // overload.
            invokeOnInstance(openNoLocationView, "configView", new Class[]{boolean.class}, sendToNewIntentOnceDisabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void dLogger(String tag, String message) {
        logViaLogger("d", tag, message);
    }
    
    public static void eLogger(String tag, String message) {
        logViaLogger("e", tag, message);
    }
    
    public static void executeWV(WebView view, GeneralFunctions generalFunc, String jsFunctionName) {
        try {
            Object myApp = getSingletonByName(appClassName);
            invokeOnInstance(myApp, "executeWV",
                    new Class[]{WebView.class, GeneralFunctions.class, String.class},
                    view, generalFunc, jsFunctionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void handlePermission(ParentActivity parentActivity, String[] permissions, String body,
                                        int positiveButtonTextRes, int negativeButtonText) {
        try {
            Object permissionHandler = getSingletonByName(permissionHandlerClassName);
            // The second argument of initiateHandle is always passed as false; all six types must
            // match the declared signature exactly for the lookup to succeed.
            invokeOnInstance(permissionHandler, "initiateHandle",
                    new Class[]{ParentActivity.class, boolean.class, String[].class, String.class, int.class, int.class},
                    parentActivity, false, permissions, body, positiveButtonTextRes, negativeButtonText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void initCommunicationManager(GeneralFunctions generalFun, String userDirectoryId) {
        try {
            Object commService = getSingletonByName(communicationManagerClassName);
            invokeOnInstance(commService, "initiateService", new Class[]{GeneralFunctions.class, String.class}, generalFun, userDirectoryId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns false both on failure and when the invoked method returns anything other than a
     * Boolean, including null, so a false result does not tell these cases apart.
     */
    public static boolean locationPermissionReq(boolean positiveCallBack) {
        try {
            Object myApp = getSingletonByName(appClassName);
            Object result = invokeOnInstance(myApp, "locationPermissionReq", new Class[]{boolean.class}, positiveCallBack);
            if (result instanceof Boolean) return (boolean) result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns true only after the dialog's onRequestPermissionsResult has run; false means there
     * was no dialog or a lookup or call threw.
     */
    public static boolean onCommManagerPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            Object commService = getSingletonByName(communicationManagerClassName);
            Field field = findField(commService.getClass(), "mCommunicationCallTypeDialog");
            // The field may be static or an instance field, so the receiver is chosen from its
            // modifiers, the same way setMyAppField and retrieveCommCameraMicPerReqCode read
            // theirs.
            Object callTypeDialog = field.get(Modifier.isStatic(field.getModifiers()) ? null : commService);
            if(callTypeDialog == null){
                return false;
            }
            invokeOnInstance(callTypeDialog, "onRequestPermissionsResult",
                    new Class[]{int.class, String[].class, int[].class},
                    requestCode, permissions, grantResults);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Falls back to 911 when there is no dialog, when the constant is not numeric, or when any
     * step throws.
     */
    public static int retrieveCommCameraMicPerReqCode() {
        try {
            Object commService = getSingletonByName(communicationManagerClassName);
            Field field = findField(commService.getClass(), "mCommunicationCallTypeDialog");
            Object callTypeDialog = field.get(Modifier.isStatic(field.getModifiers()) ? null : commService);
            if(callTypeDialog == null){
                return 911;
            }
            Field reqCodeField = findField(callTypeDialog.getClass(), "COMMUNICATION_CAMERA_MIC_PERMISSIONS_REQUEST");
            Object reqCode = reqCodeField.get(Modifier.isStatic(reqCodeField.getModifiers()) ? null : callTypeDialog);
            
            // Any Number is accepted and narrowed with intValue(), so a long or short constant is
            // also returned as an int.
            if (reqCode instanceof Number) {
                return ((Number) reqCode).intValue();
            }
            return 911;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 911;
    }
    
    public static void setDateLocale(Locale locale) {
        try {
            Class<?> dateUtils = classForName(dateUtilsClassName);
            Field mLocale = findField(dateUtils, "mLocale");
            Object dateUtilsObj = null;
            // A static mLocale is written with a null receiver; otherwise the target is the
            // getInstance() result, or a new object from the no-argument constructor when no
            // static getInstance() exists.
            if (!Modifier.isStatic(mLocale.getModifiers())) {
                dateUtilsObj = getSingleton(dateUtils);
                if (dateUtilsObj == null) dateUtilsObj = newInstanceOf(dateUtils);
            }
            mLocale.set(dateUtilsObj, locale);
        } catch (Exception e) {
            // Failures are reported through Logger as well as printed; if Logger itself cannot be
            // reached, logViaLogger prints that failure too.
            eLogger("DateLocale", ":Failed to Set:" + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public static void setMyAppField(String fieldName, Object value) {
        // A null or blank name returns before any class lookup happens.
        if (fieldName == null || fieldName.trim().isEmpty()) return;
        
        try {
            Class<?> clazz = classForName(appClassName);
            Field field = findField(clazz, fieldName);
            
            // The singleton is fetched only for instance fields. The value must be assignable to
            // the field's type, or Field.set throws IllegalArgumentException, which is caught and
            // printed.
            Object target = Modifier.isStatic(field.getModifiers()) ? null : getSingletonByName(appClassName);
            field.set(target, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Takes the same path as the static dLogger; it is an instance method only so that subclasses
     * can call it.
     */
    protected void dLog(String tag, String message) {
        logViaLogger("d", tag, message);
    }
    
    protected void eLog(String tag, String message) {
        logViaLogger("e", tag, message);
    }
    
    protected float getCurrentBearing() {
        try {
            Object navSensor = getSingletonByName(navigationSensorClassName);
            Object bearing = invokeOnInstance(navSensor, "getCurrentBearing", new Class[0]);
            // Returns 0f when the sensor can't be reached or its getter returns a non-number,
            // which cannot be told apart from a real reading of 0.
            if (bearing instanceof Number) return ((Number) bearing).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0f;
    }
    
    protected void notifySessionTimeOut() {
        try {
            Object myApp = getSingletonByName(appClassName);
            invokeOnInstance(myApp, "notifySessionTimeOut", new Class[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // ==== helpers ====
    
    private static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) throws NoSuchMethodException {
        // 1) try declared up the hierarchy (handles private/protected/final/static-final)
        Class<?> c = clazz;
        // The declared lookup starts at the given class and climbs superclasses, so private and
        // protected methods of parents are found. Parameter types must match exactly, with
        // primitives given as int.class or boolean.class and not as their wrapper classes.
        while (c != null) {
            try {
                Method m = c.getDeclaredMethod(name, paramTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                c = c.getSuperclass();
            }
        }
        // 2) fallback: public methods visible elsewhere
        try {
            // Reached only when no class in the chain declares the method, so this is the only
            // step that can find public methods declared on interfaces.
            Method m = clazz.getMethod(name, paramTypes);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            // The message names the class where the search started, not where it ended.
            throw new NoSuchMethodException(clazz.getName() + "." + name);
        }
    }
    
    /**
     * Swallows every failure and returns null, including when getInstance() is not static, so
     * callers must supply their own fallback such as newInstanceOf.
     */
    private static Object getSingleton(Class<?> clazz) {
        try {
            Method getInstance = findMethod(clazz, "getInstance"); // may be private/protected/etc.
            if (Modifier.isStatic(getInstance.getModifiers())) {
                return getInstance.invoke(null);
            }
        } catch (Exception ignored) {}
        return null;
    }
    
    private static Field findField(Class<?> clazz, String name) throws NoSuchFieldException {
        Class<?> c = clazz;
        // Uses the same superclass walk as findMethod but has no public fallback, so a constant
        // declared only on an interface is not found here.
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(clazz.getName() + "." + name);
    }
    
    private static Object invokeOnInstance(Object instanceOrClass, String methodName, Class<?>[] paramTypes, Object... args) throws Exception {
        if (instanceOrClass == null) {
            throw new IllegalStateException("Cannot invoke " + methodName + " on null instance");
        }
        // The object's runtime class is searched first, so a subclass override is found before the
        // parent's declaration.
        Class<?> clazz = instanceOrClass.getClass();
        Method method = findMethod(clazz, methodName, paramTypes); // searches hierarchy + accessible
        // A static method found this way is invoked with a null receiver, so the object only
        // serves to choose the class.
        Object target = Modifier.isStatic(method.getModifiers())
                ? null // static: no target/instance needed
                : instanceOrClass; // non-static: call against the provided instance
        return method.invoke(target, args);
    }
    
    // invokes a method on a class, using its singleton or a new instance for non-static methods
    private static Object invokeOnClass(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object... args) throws Exception {
        Method method = findMethod(clazz, methodName, paramTypes); // searches hierarchy + accessible
        Object target = null;
        // For instance methods the receiver is the static getInstance() result, or otherwise a new
        // object built on each call, so logging without a singleton constructs a new Logger for
        // every message.
        if (!Modifier.isStatic(method.getModifiers())) {
            target = getSingleton(clazz);
            if (target == null) target = newInstanceOf(clazz);
        }
        return method.invoke(target, args);
    }
    
    private static Object newInstanceOf(Class<?> clazz) throws Exception {
        // Requires a no-argument constructor; setAccessible lets a private one be used.
        Constructor<?> ctor = clazz.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }
    
    private static void logViaLogger(String level, String tag, String message) {
        try {
            Class<?> loggerClass = classForName(loggerClassName);
            // level is itself the method name, so "d" and "e" call Logger.d(String, String) and
            // Logger.e(String, String).
            invokeOnClass(loggerClass, level, new Class[]{String.class, String.class}, tag, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
