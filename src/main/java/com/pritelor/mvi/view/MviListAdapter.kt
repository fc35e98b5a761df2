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

    protected abstract fun createDiffCallback(oldList: List<VM>, newList: List<VM>): DiffUtil.Callback

    @SuppressLint("CheckResult")
    open fun updateItems(list: List<VM>): Completable {
        // The callback captures the current items and the new list now; items itself changes only
        // once the diff result arrives.
        val computeDiff = Observable.just(createDiffCallback(items, list))
                .e { DiffUtil.calculateDiff(it) }
                .b(Schedulers.a())
                .a(AndroidSchedulers.mainThread())
                .k()

        computeDiff.b { diffResult ->
            items = list
            // items is replaced just before dispatching, so the adapter's count already matches
            // the new list when the changes are applied.
            diffResult.dispatchUpdatesTo(this@MviListAdapter)
        }
        return computeDiff.ignoreElements()
    }

    override fun a(): Int {
        return items.size
    }

    override fun a(holder: MviViewHolder<VM>, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Items are compared with ==, so VM types need value equality, as the data class view models
     * have.
     */
    abstract class ListDiffCallback<out VM>(
            protected open val oldList: List<VM>,
            protected open val newList: List<VM>)
        : DiffUtil.Callback() {

        override fun a(): Int = oldList.size
        override fun b(): Int = newList.size

        override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition] == newList[newItemPosition]

        override fun c(oldItemPosition: Int, newItemPosition: Int): Any? {
            return newList[newItemPosition]
        }
    }
}
