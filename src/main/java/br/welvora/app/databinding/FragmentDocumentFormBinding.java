/*
 * Abstract binding for the fragment_document_form layout. It exposes thirteen view references and
 * a DocumentJson variable, and its static inflate and bind methods create the concrete binding for
 * that layout. A subclass must implement setDocument to store the document and rebind the views.
 * The inflate overloads differ only in parent handling and in whether the binding component is
 * passed in or taken from DataBindingUtil's default.
 */
package br.welvora.app.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.welvora.app.R;

import io.solmetia.core.data.DocumentJson;

/**
 * The view fields are final and non-null, assigned once in the constructor from views that the
 * subclass locates in the inflated layout.
 */
public abstract class FragmentDocumentFormBinding extends ViewDataBinding {

  // views
  @NonNull
  public final RecyclerView categoryRecyclerView;
  @NonNull
  public final ImageButton closeSelectCategoryContainer;
  @NonNull
  public final Button deleteButton;
  @NonNull
  public final EditText documentName;
  @NonNull
  public final TextView extensionLabel;
  @NonNull
  public final LinearLayout replyBalloon;
  @NonNull
  public final Button saveButton;
  @NonNull
  public final Button selectCategoryButton;
  @NonNull
  public final RelativeLayout selectCategoryContainer;
  @NonNull
  public final FrameLayout selectCategoryLayout;
  @NonNull
  public final TextView selectCategoryTitle;
  @NonNull
  public final ImageButton uploadDocument;
  @NonNull
  public final ProgressBar uploadProgress;
  // variables
  @Bindable
  protected DocumentJson mDocument;

  /**
   * _localFieldCount is passed to ViewDataBinding, which sizes its tracking of observable fields
   * with it. The thirteen views must be passed in the parameter order shown, since each argument
   * goes to the field of the same position.
   */
  protected FragmentDocumentFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView categoryRecyclerView, ImageButton closeSelectCategoryContainer,
      Button deleteButton, EditText documentName, TextView extensionLabel,
      LinearLayout replyBalloon, Button saveButton, Button selectCategoryButton,
      RelativeLayout selectCategoryContainer, FrameLayout selectCategoryLayout,
      TextView selectCategoryTitle, ImageButton uploadDocument, ProgressBar uploadProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categoryRecyclerView = categoryRecyclerView;
    this.closeSelectCategoryContainer = closeSelectCategoryContainer;
    this.deleteButton = deleteButton;
    this.documentName = documentName;
    this.extensionLabel = extensionLabel;
    this.replyBalloon = replyBalloon;
    this.saveButton = saveButton;
    this.selectCategoryButton = selectCategoryButton;
    this.selectCategoryContainer = selectCategoryContainer;
    this.selectCategoryLayout = selectCategoryLayout;
    this.selectCategoryTitle = selectCategoryTitle;
    this.uploadDocument = uploadDocument;
    this.uploadProgress = uploadProgress;
  }

  /**
   * Implementations are expected to store the value in mDocument and schedule a rebind. A null
   * document is accepted.
   */
  public abstract void setDocument(@Nullable DocumentJson document);

  @Nullable
  public DocumentJson getDocument() {
    // Returns the last document stored by setDocument, or null if none was set.
    return mDocument;
  }

  @NonNull
  public static FragmentDocumentFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes DataBindingUtil's default component to the explicit-component overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentDocumentFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates fragment_document_form and attaches it to root only when attachToRoot is true.
    return ViewDataBinding.<FragmentDocumentFormBinding>inflateInternal(inflater, R.layout.fragment_document_form, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentDocumentFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @NonNull
  @Deprecated
  public static FragmentDocumentFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy.
    return ViewDataBinding.<FragmentDocumentFormBinding>inflateInternal(inflater, R.layout.fragment_document_form, null, false, bindingComponent);
  }
  public static FragmentDocumentFormBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static FragmentDocumentFormBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Binds an existing view that must already have been inflated from fragment_document_form.
    return (FragmentDocumentFormBinding)bind(bindingComponent, view, R.layout.fragment_document_form);
  }
}
