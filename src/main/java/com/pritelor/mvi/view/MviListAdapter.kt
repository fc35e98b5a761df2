/*
 * Backs a RecyclerView whose list is replaced by diffing. updateItems builds a DiffUtil result on
 * a computation thread, then on the main thread swaps items and dispatches the changes to this
 * adapter. Only the most recent call applies its result.
 */
package com.pritelor.mvi.view

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class MviListAdapter<VM> : RecyclerView.Adapter<MviViewHolder<VM>>() {

    protected open var items: List<VM> = emptyList()

    private var latestUpdate = 0

    protected abstract fun createDiffCallback(oldList: List<VM>, newList: List<VM>): DiffUtil.Callback

    @SuppressLint("CheckResult")
    open fun updateItems(list: List<VM>): Completable {
        // Tags this call so that a result from an older call can be recognised as stale.
        val update = ++latestUpdate
        val computeDiff = Observable.just(createDiffCallback(items, list))
                .map { DiffUtil.calculateDiff(it) }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .share()

        computeDiff.subscribe { diffResult ->
            if (update != latestUpdate) return@subscribe
            items = list
            diffResult.dispatchUpdatesTo(this@MviListAdapter)
        }
        return computeDiff.ignoreElements()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MviViewHolder<VM>, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Leaves areItemsTheSame to subclasses; contents are compared with equals, and the change
     * payload is the new item.
     */
    abstract class ListDiffCallback<out VM>(
            protected open val oldList: List<VM>,
            protected open val newList: List<VM>)
        : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition] == newList[newItemPosition]

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            return newList[newItemPosition]
        }
    }
}
