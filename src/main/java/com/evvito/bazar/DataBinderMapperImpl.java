package com.evvito.bazar;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evvito.bazar.databinding.ActivityGenericBindingImpl;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for the app's mapper that the data-binding compiler generates: activity_generic is the
 * only data-binding layout, and its root carries the tag "layout/activity_generic_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final String ACTIVITY_GENERIC_TAG = "layout/activity_generic_0";

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_generic) {
      Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if (ACTIVITY_GENERIC_TAG.equals(tag)) {
        return new ActivityGenericBindingImpl(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_generic is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No data-binding layout has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return ACTIVITY_GENERIC_TAG.equals(tag) ? R.layout.activity_generic : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // 0 is BR._all and 1 the bottomNavigationHandler variable of activity_generic.
    switch (localId) {
      case 0:
        return "_all";
      case 1:
        return "bottomNavigationHandler";
      default:
        return null;
    }
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    return Collections.emptyList();
  }
}
