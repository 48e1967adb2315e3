/* Stand-in for the platform's entity property. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    String getAlias();

    int getOrdinal();

    Object getValueFast(Object dataEntity);
}
