package com.jaldazo.smartpen.t_one_zero_one.mainscreen;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Robolectric runner in which the app's System.exit ends only its "process" (the status is kept
 * in the system property smartpen.exit), not the test JVM. Calls are intercepted in instrumented
 * classes only: name the app's package that exits in @Config(instrumentedPackages).
 */
public class ProcessExitRunner extends RobolectricTestRunner {

    public ProcessExitRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Must match System.exit(int): static, one int, void. getMethodHandle looks it up with the
     * type of the intercepted call.
     */
    public static void exit(int status) {
        System.setProperty("smartpen.exit", String.valueOf(status));
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // Adds to Robolectric's own interceptors rather than replacing them.
        Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    /** Robolectric builds it again inside the sandbox, so it needs a public no-argument constructor. */
    public static class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // params[0] is exit's int argument, boxed; null stands for exit's void result.
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            // Found by the fixed name "exit", not methodName; only System.exit is registered for
            // interception.
            return MethodHandles.lookup().findStatic(ProcessExitRunner.class, "exit", type);
        }
    }
}
