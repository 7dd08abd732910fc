/*
 * Abstract binding for the document_list_item layout. It holds the six bound views and the
 * DocumentJson variable, and its static inflate and bind methods return the concrete binding for
 * that layout. Subclasses must implement setDocument.
 */
package br.welvora.app.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;

import io.solmetia.core.data.DocumentJson;

public abstract class DocumentListItemBinding extends ViewDataBinding {

  // views
  @NonNull
  public final TextView creationDate;
  @NonNull
  public final TextView documentCategory;
  @NonNull
  public final ImageButton downloadDocument;
  @NonNull
  public final TextView fileSize;
  @NonNull
  public final ImageView fileType;
  @NonNull
  public final TextView title;
  // variables
  @Bindable
  protected DocumentJson mDocument;

  /**
   * _localFieldCount is the number of observable fields the subclass watches. The view references
   * are stored once and never change.
   */
  protected DocumentListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView creationDate, TextView documentCategory, ImageButton downloadDocument,
      TextView fileSize, ImageView fileType, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.creationDate = creationDate;
    this.documentCategory = documentCategory;
    this.downloadDocument = downloadDocument;
    this.fileSize = fileSize;
    this.fileType = fileType;
    this.title = title;
  }

  /**
   * Implementations store the document and schedule a rebind. A null document is allowed.
   */
  public abstract void setDocument(@Nullable DocumentJson document);

  @Nullable
  public DocumentJson getDocument() {
    return mDocument;
  }

  @NonNull
  public static DocumentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The non-deprecated overloads pass DataBindingUtil's default component to the overloads that
    // take one explicitly.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static DocumentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<DocumentListItemBinding>inflateInternal(inflater, R.layout.document_list_item, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static DocumentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static DocumentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent, so the caller must attach the returned root view.
    return ViewDataBinding.<DocumentListItemBinding>inflateInternal(inflater, R.layout.document_list_item, null, false, bindingComponent);
  }
  public static DocumentListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static DocumentListItemBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Binds an already inflated view, which must come from document_list_item.
    return (DocumentListItemBinding)bind(bindingComponent, view, R.layout.document_list_item);
  }
}
