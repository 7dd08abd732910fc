/*
 * Adapter base that keeps a list of items and pairs each list edit with the matching RecyclerView
 * notification, so only changed positions are redrawn. The list passed in is stored by reference
 * and returned as is by getItems.
 */
package br.welvora.app.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import io.solmetia.core.data.UserContext;

import java.util.Collection;
import java.util.List;

/**
 * Base adapter backed by a list of items, with helpers that keep the
 * {@link RecyclerView} notified of item changes.
 */
public abstract class SCRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

  protected Context   context;
  protected List<T>   items;
  protected RecyclerItemClickListener<T>  onItemClickListener;
  protected UserContext userContext;

  public SCRecyclerAdapter(Context context, List<T> items, UserContext userContext) {
    this.context = context;
    this.items = items;
    this.userContext = userContext;
  }

  public void setRecyclerItemClickListener(RecyclerItemClickListener<T> onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  @Override
  public int getItemCount() {
    // Reads the live list, so edits made outside these methods need their own notify call.
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public List<T> getItems() {
    return items;
  }

  public void add(T item) {
    items.add(item);
    // The appended item is the last element, so its position is size - 1.
    notifyItemInserted(items.size() - 1);
  }

  public void add(int position, T item) {
    items.add(position, item);
    notifyItemInserted(position);
  }

  public void addAll(int position, Collection<T> collection) {
    items.addAll(position, collection);
    // Example: inserting 3 items at position 2 notifies positions 2 to 4.
    notifyItemRangeInserted(position, collection.size());
  }

  public void update(T item) {
    // indexOf uses equals, so the slot of the first equal element is overwritten with the given
    // instance.
    int atPosition = items.indexOf(item);
    items.set(atPosition, item);
    notifyItemChanged(atPosition);
  }

  public void remove(T item) {
    // The position is read before removal because the notification needs it after the item is
    // gone.
    int atPosition = items.indexOf(item);
    items.remove(item);
    notifyItemRemoved(atPosition);
  }

}
