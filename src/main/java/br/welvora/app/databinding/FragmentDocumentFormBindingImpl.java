/*
 * Binds a DocumentJson to a document form layout: the name field shows the document name without
 * its extension and the category button shows its category name. The constructor resolves 14 view
 * slots, numbered 0 to 13, and hands them to the superclass. It then calls invalidateAll so that a
 * first binding pass is queued. setDocument, or setVariable with BR.document, stores the document,
 * sets dirty flag 0x1 and requests a rebind. executeBindings then takes and clears the flags under
 * the lock and writes both texts when either flag bit is set.
 */
package br.welvora.app.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import br.welvora.app.BR;
import br.welvora.app.R;

import io.solmetia.core.data.DocumentJson;

public class FragmentDocumentFormBindingImpl extends FragmentDocumentFormBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no bound expression get fixed slots 3 to 13. Slot 0 is the
        // root and slots 1 and 2 are the two views whose text is bound, which is why those three
        // ids are absent here.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.upload_document, 3);
        sViewsWithIds.put(R.id.upload_progress, 4);
        sViewsWithIds.put(R.id.extension_label, 5);
        sViewsWithIds.put(R.id.save_button, 6);
        sViewsWithIds.put(R.id.delete_button, 7);
        sViewsWithIds.put(R.id.select_category_layout, 8);
        sViewsWithIds.put(R.id.select_category_container, 9);
        sViewsWithIds.put(R.id.reply_balloon, 10);
        sViewsWithIds.put(R.id.select_category_title, 11);
        sViewsWithIds.put(R.id.close_select_category_container, 12);
        sViewsWithIds.put(R.id.category_recycler_view, 13);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentDocumentFormBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the total number of slots, so every index used in the private constructor, up to
        // 13, must fall below it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentDocumentFormBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast to the view type of its position in the superclass constructor, so
        // slot numbers here must stay in step with sViewsWithIds and the layout.
        super(bindingComponent, root, 0
            , (android.support.v7.widget.RecyclerView) bindings[13]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.Button) bindings[7]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.Button) bindings[6]
            , (android.widget.Button) bindings[2]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.ProgressBar) bindings[4]
            );
        // Tags on the root and on the two bound views are cleared once the views have been mapped.
        this.documentName.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.selectCategoryButton.setTag(null);
        setRootTag(root);
        // Queues the first pass even if no document is ever set; both texts are then written as
        // null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so bit 0x2 is set and any pending 0x1 is dropped. That
                // is harmless because executeBindings tests the combined mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending. For example, a flag value of 0x1 after setDocument
            // gives true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only BR.document is handled, and the value is cast to DocumentJson.
        boolean variableSet = true;
        // Any other id is reported back as not handled.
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
            // OR keeps bit 0x2 if the pass queued by invalidateAll has not run yet.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.document);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed as one step under the lock, so a setDocument that
            // arrives during binding sets a fresh bit for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String documentNameStr0 = null;
        java.lang.String categoryName = null;
        DocumentJson document = mDocument;

        // Mask 0x3 covers both flags. Flags 0x1 give 0x1 & 0x3 = 1, so the texts are rebuilt;
        // flags 0 skip all work.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null document leaves both strings null, so both views get null text.
                if (document != null) {
                    // read document.categoryName
                    categoryName = document.categoryName;
                    // read document.getNameWithNoExtension()
                    documentNameStr0 = document.getNameWithNoExtension();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.documentName, documentNameStr0);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.selectCategoryButton, categoryName);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): document
        flag 1 (0x2L): null
    flag mapping end*/
}
