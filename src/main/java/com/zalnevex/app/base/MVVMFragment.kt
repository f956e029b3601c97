/*
 * Base fragment that builds a presenter, kept as viewModel, when its view is created. It routes
 * observe and addDisposable calls to that presenter, then destroys and drops it in onDestroyView,
 * so each new view gets a fresh one. It also caches findViewById results for the current view.
 */
package com.zalnevex.app.base

import android.os.Bundle
import android.view.View
import com.logex.fragmentation.BaseFragment
import io.reactivex.disposables.Disposable

abstract class MVVMFragment<T : BasePresenter> : BaseFragment() {
    protected var viewModel: T? = null
        private set
    private var viewCache: HashMap<Int, View?>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // onDestroy must run before the reference is cleared, or the old presenter would never
        // release its work.
        if(viewModel != null) {
            viewModel?.onDestroy()
        }
        viewModel = null
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (viewModel == null) {
            // createViewModel may return null; then onViewModelReady is skipped, and observe and
            // addDisposable do nothing.
            viewModel = createViewModel()
        }
        if (viewModel != null) {
            onViewModelReady()
        }
        // onViewModelReady runs before the superclass's onViewCreated, and subscribeEvents runs
        // after it.
        super.onViewCreated(view, savedInstanceState)
        subscribeEvents()
    }

    /**
     * Called once per view, after it is created; a fragment that subscribes to the bus here
     * unregisters in its onDestroyView.
     */
    protected open fun subscribeEvents() {
    }

    protected abstract fun createViewModel(): T?

    /**
     * called once [createViewModel] has returned a non-null [BasePresenter].
     */
    protected open fun onViewModelReady() {

    }

    protected open fun <E> observe(observable: ObservableData<E>?, observer: DataCallback<E>) {
        viewModel?.observe(observable, observer)
    }

    protected fun addDisposable(disposable: Disposable?) {
        viewModel?.addDisposable(disposable)
    }

    open fun findView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A cached null is treated as a miss, so ids not found yet are searched again.
        var view: View? = viewCache!![viewId]
        if (view == null) {
            if (this.view == null) {
                view = null
            } else {
                view = this.view!!.findViewById(viewId)
                viewCache!!.put(viewId, view)
            }
        }
        return view
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }
}
