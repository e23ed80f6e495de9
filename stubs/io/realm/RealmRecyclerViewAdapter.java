// Stand-in for Realm's android-adapters (not served here): only the members this app calls; own code.
package io.realm;

import android.support.v7.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final boolean autoUpdate;
    private OrderedRealmCollection<T> adapterData;
    private int attached;
    /**
     * Any change calls notifyDataSetChanged here, while Realm's adapter reports the inserted,
     * deleted and changed item ranges from the change set.
     */
    private final RealmChangeListener<Object> listener = data -> notifyDataSetChanged();

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        if (data != null && !data.isManaged()) {
            throw new IllegalStateException("Only use this adapter with managed RealmCollection, for un-managed lists you can just use the BaseRecyclerViewAdapter");
        }
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (attached++ == 0 && autoUpdate && isDataValid()) listen(adapterData, true);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (--attached == 0 && autoUpdate && isDataValid()) listen(adapterData, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void listen(OrderedRealmCollection<T> data, boolean add) {
        if (data instanceof RealmResults) {
            RealmResults results = (RealmResults) data;
            if (add) results.addChangeListener(listener);
            else results.removeChangeListener(listener);
        } else if (data instanceof RealmList && data.isManaged()) {
            RealmList list = (RealmList) data;
            if (add) list.addChangeListener(listener);
            else list.removeChangeListener(listener);
        }
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    public T getItem(int index) {
        return isDataValid() ? adapterData.get(index) : null;
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (autoUpdate && attached > 0) {
            if (isDataValid()) listen(adapterData, false);
            if (data != null && data.isValid()) listen(data, true);
        }
        this.adapterData = data;
        notifyDataSetChanged();
    }
}
