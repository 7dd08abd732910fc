/*
 * Maps layout resource ids to generated data-binding classes for two layouts, a document list item
 * and a document form fragment. getDataBinder turns the layout id into a small internal code,
 * checks that the root view carries the tag that layout expects, and then builds the matching
 * binding. getLayoutId goes the other way, from tag to layout id, and convertBrIdToString turns BR
 * variable ids into names. Each lookup table is filled once in a static initializer and only read
 * afterwards. collectDependencies adds the data-binding library's own mapper to the chain.
 */
package br.welvora.app;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import br.welvora.app.databinding.DocumentListItemBindingImpl;
import br.welvora.app.databinding.FragmentDocumentFormBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal codes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 means
   * the layout is not one of these two.
   */
  private static final int LAYOUT_DOCUMENTLISTITEM = 1;

  private static final int LAYOUT_FRAGMENTDOCUMENTFORM = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.welvora.app.R.layout.document_list_item, LAYOUT_DOCUMENTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(br.welvora.app.R.layout.fragment_document_form, LAYOUT_FRAGMENTDOCUMENTFORM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id missing from the table gives 0 and skips straight to the null result.
    if(localizedLayoutId > 0) {
      // The root must carry the exact tag its layout expects: document_list_item needs
      // "layout/document_list_item_0", and any other non-null tag throws rather than returning
      // null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DOCUMENTLISTITEM: {
          if("layout/document_list_item_0".equals(tag)) {
            return new DocumentListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for document_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDOCUMENTFORM: {
          if("layout/fragment_document_form_0".equals(tag)) {
            return new FragmentDocumentFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_document_form is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Only the first view's tag is checked. Neither layout here builds a binding from several
    // roots, so every path that does not throw ends with null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag such as "layout/fragment_document_form_0" gives its R.layout id. An unknown tag gives
    // 0, the same result as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids match the BR constants, so 1 gives "document". An id with no entry gives null from
    // SparseArray.get.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The library mapper is added so that bindings it knows about are resolved as well.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so that the map is built only when getLayoutId first touches it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/document_list_item_0", br.welvora.app.R.layout.document_list_item);
      sKeys.put("layout/fragment_document_form_0", br.welvora.app.R.layout.fragment_document_form);
    }
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "document");
    }
  }
}
