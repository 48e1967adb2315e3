/* Stand-in for the platform's simple (writable) property. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    void setValueFast(Object dataEntity, Object value);
}
