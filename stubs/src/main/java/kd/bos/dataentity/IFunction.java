/* Stand-in for the platform's function type. */
package kd.bos.dataentity;

public interface IFunction<T, R> {
    R apply(T t);
}
