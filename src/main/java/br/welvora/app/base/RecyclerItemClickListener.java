/*
 * Callback that receives a clicked view, its position and the item of type T for that position.
 */
package br.welvora.app.base;

import android.view.View;

public interface RecyclerItemClickListener<T> {
    void onRecyclerItemClicked(View view, int position, T data);
}
