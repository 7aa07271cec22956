package androidx.databinding;

/**
 * Stands in for the class the data-binding compiler generates: DataBindingUtil loads it by this
 * name and asks it for the binding of each data-binding layout. It only forwards to the app's
 * mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.evvito.bazar.DataBinderMapperImpl());
  }
}
