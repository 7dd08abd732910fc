/*
 * Concrete binding for document_list_item. It maps the layout's views into an array, then copies
 * the document's name, category name and formatted size into three TextViews. Changes are tracked
 * in mDirtyFlags under a lock: setDocument and invalidateAll set bits and request a rebind, and
 * executeBindings takes and clears those bits before writing the views.
 */
package br.welvora.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import br.welvora.app.BR;
import br.welvora.app.R;

import io.solmetia.core.data.DocumentJson;

public class DocumentListItemBindingImpl extends DocumentListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists views that have ids but no binding expression, at array slots 4 to 6. Slots 1 to 3
        // (title, category, size) and slot 0 (the root) are found by the tags that mapBindings
        // reads.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.file_type, 4);
        sViewsWithIds.put(R.id.download_document, 5);
        sViewsWithIds.put(R.id.creation_date, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public DocumentListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots cover indices 0 to 6. The order of the constructor arguments below must
        // match those indices, for example creationDate at 6 and title at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DocumentListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags that were used to locate the views once they are mapped.
        this.documentCategory.setTag(null);
        this.fileSize.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Requests a first rebind, so the views get filled even if setDocument is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with bit 1, which the 0x3 mask in executeBindings also
                // matches.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the document variable is handled. Returning false tells the caller the id does not
        // belong to this layout.
        if (BR.document == variableId) {
            setDocument((DocumentJson) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDocument(@Nullable DocumentJson Document) {
        this.mDocument = Document;
        synchronized(this) {
            // Sets bit 0 under the same lock that executeBindings uses to take the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.document);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched (the local field count is 0), so no field change causes
        // a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags atomically. A setDocument call that arrives during binding
        // sets a fresh bit and gets its own rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field/variable declarations
        java.lang.String documentFileSize = null;
        java.lang.String documentCategoryName = null;
        java.lang.String documentName = null;
        DocumentJson document = mDocument;

        // Matches either bit. For example, after setDocument the flags are 0x1, and 0x1 & 0x3 =
        // 0x1, which is nonzero.
        if (((dirtyFlags & 0x3L) != 0)) {
                // With a null document all three strings stay null, and that null text is written
                // to the views.
                if (document != null) {
                    // read document.formattedSize
                    documentFileSize = document.getFormattedSize();
                    // read document.categoryName
                    documentCategoryName = document.categoryName;
                    // read document.name
                    documentName = document.getName();
                }
        }
        if (((dirtyFlags & 0x3L) != 0)) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.documentCategory, documentCategoryName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.fileSize, documentFileSize);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, documentName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): Document
        flag 1 (0x2L): null
    flag mapping end*/
}
