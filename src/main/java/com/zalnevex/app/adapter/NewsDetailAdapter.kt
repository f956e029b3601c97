/*
 * Drives a news detail screen: each list row shows a news entry's title, author and image, while
 * extra methods fill a header view, a comment footer and a recommended-car footer. bindHeader
 * builds a WebView holding the article as generated HTML, fills the forward, like and view counts,
 * optionally sets up a video player, and wires clicks. The footers must be bound with
 * bindCommentFooter and bindCarFooter before bindComments and setCarList, since those methods
 * attach adapters only to the views found there. Page-load progress, forward and like clicks, and
 * comment and reply clicks and long presses all go to the single Listener from setListener, which
 * is checked when each event happens. Car taps instead post a navigation event on RxBus.
 */
package com.zalnevex.app.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView

import com.lahuoshenche.app.R
import com.logex.adapter.recyclerview.CommonAdapter
import com.logex.adapter.recyclerview.OnItemClickListener
import com.logex.adapter.recyclerview.base.BaseViewHolder
import com.logex.adapter.recyclerview.wrapper.EmptyViewAdapter
import com.logex.utils.ScreenUtil
import com.logex.utils.ToastUtil
import com.zalnevex.app.DateUtils
import com.zalnevex.app.base.RxBus
import com.zalnevex.app.model.CarListEntity
import com.zalnevex.app.model.CommentListEntity
import com.zalnevex.app.model.NewsListEntity
import com.zalnevex.app.model.ReplyListEntity
import com.zalnevex.app.model.event.StartBrotherEvent
import com.zalnevex.app.ui.cars.CarDetailFragment
import com.zalnevex.app.widget.CustomVideoPlayer

/**
 * Header, footer and comment views are kept in fields because the setters and refresh methods
 * below update them after binding.
 */
class NewsDetailAdapter(context: Context, data: ArrayList<NewsListEntity>, layoutResId: Int) : CommonAdapter<NewsListEntity>(context, data, layoutResId) {
    /**
     * Created only in bindHeader; calling clearWebChromeClient before bindHeader throws because
     * this lateinit field is still unset.
     */
    private lateinit var webView: WebView
    /**
     * These count views stay null until bindHeader finds them, so setForwardCount and setLikeCount
     * do nothing before then.
     */
    private var forwardView: TextView? = null
    private var likeView: TextView? = null
    private var viewCountView: TextView? = null
    /**
     * Set by bindCommentFooter; if still null when bindComments first runs, the comment adapters
     * are built but never attached, and later calls only refresh.
     */
    private var commentListView: RecyclerView? = null
    private var commentAdapter: CommentListAdapter? = null
    /**
     * Wraps commentAdapter to supply an empty layout; refreshComments notifies this wrapper rather
     * than the inner adapter.
     */
    private var emptyAdapter: EmptyViewAdapter? = null
    private var listener: Listener? = null


    /**
     * The author gets a fixed prefix, and the image URL is the fixed host plus postImg, so a null
     * postImg ends the URL with the text null.
     */
    override fun convert(viewHolder: BaseViewHolder, item: NewsListEntity, position: Int) {
        viewHolder.setText(R.id.tv_news_title,item.postTitle);
        viewHolder.setText(R.id.tv_news_author,"作者："+item.author);
        viewHolder.setImageUrl(R.id.iv_news_image,"http://www.app-host.example/" +item.postImg, R.drawable.default_image_place)
    }

    fun bindCommentFooter(footerView: View) {
        commentListView = footerView.findViewById<View>(R.id.rv_comment_list) as RecyclerView?


    }
    /**
     * entity may be null; then each ${entity?.x} template below becomes the literal text null,
     * e.g. the heading reads null and the counts read (null).
     */
    fun bindHeader(headerView: View, entity: NewsListEntity?) {
        // The subclass re-runs ScreenUtil.setDesignSize after each setOverScrollMode call, which
        // needs mContext to be an Activity or the cast throws.
        webView = object : WebView(mContext) {
            override fun setOverScrollMode(mode: Int) {
                super.setOverScrollMode(mode)
                // re-apply the 750x1334 design size
                ScreenUtil.setDesignSize(mContext as Activity, 750, 1334)
            }
        }
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        webView.layoutParams = layoutParams
        // onPageLoaded fires on every progress update at or above 50, so it can run more than once
        // per load: progress 30, 60, 100 gives two calls.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress >= 50 && listener != null) {
                    listener!!.onPageLoaded()
                }
            }
        }
        val webSetting = webView.settings
        // Images load automatically only on KitKat (API 19) and later; older versions get false.
        webSetting?.loadsImagesAutomatically = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        webSetting?.setDomStorageEnabled(true)
        webSetting?.setAllowFileAccess(true)
        val ll_news_detail = headerView.findViewById<View>(R.id.ll_news_detail) as LinearLayout
        // Index 0 puts the WebView before any children already in ll_news_detail.
        ll_news_detail.addView(webView, 0)
        // Title, date and author go through TextUtils.htmlEncode so their characters show as text,
        // while remarks2 is placed directly in the body div and renders as markup.
        val htmlText = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "<meta charset=\"utf-8\">\n" +
                "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0 user-scalable=no\">\n" +
                "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">\n" +
                "<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\">" +
                "<title>内容详情</title>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">\n" +
                "<style>\n" +
                "img{ width:100%;height: auto; }\n" +
                " </style>\n" +
                "</head>\n" +
                "<body>\n"+
               "<div class=\"noticeList\">"+
                "<h2>${TextUtils.htmlEncode("${entity?.postTitle}")}</h2>\n" +
                   "<div class=\"times\">\n" +
                       "<time style=\"float: left;color:#999\">${TextUtils.htmlEncode("${entity?.createDate}")}</time\n" +
                   ">" +
                       "<strong style=\"padding-left:20px;color:#7f7e90\">${TextUtils.htmlEncode("${entity?.author}")}编制</strong\n" +
                   ">" +
                   "</div>\n" +
                "<div class=\"hr1\"></div>" +
                "<div class=\"noticeremarks f14 noticerimg\">\n" +
                "${entity?.remarks2}\n" +
                "</div>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>"

        // The asset base URL lets the relative style.css link resolve against the app's assets
        // folder.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlText, "text/html", "UTF-8", null)
        // The counts are formatted with %s, so a null count shows as null inside the parentheses.
        forwardView = headerView.findViewById<View>(R.id.tv_news_forward) as TextView?
        likeView = headerView.findViewById<View>(R.id.tv_news_like) as TextView?
        viewCountView = headerView.findViewById<View>(R.id.tv_news_view) as TextView?
        forwardView?.text = String.format("转发(%s)", entity?.forwardNub)
        likeView?.text = String.format("点赞(%s)", entity?.postzanNub)
        viewCountView?.text = String.format("浏览(%s)", entity?.browsingNub)
        val videoUrl: String? = entity?.videoUrl
        // The player is shown and set up only for a non-null, non-empty videoUrl; otherwise it
        // keeps whatever state the layout gives it.
        if (videoUrl != null && videoUrl.length > 0) {
            var mVideoPlayer = headerView.findViewById<View>(R.id.mVideoPlayer) as CustomVideoPlayer
            DateUtils.setVisible(mVideoPlayer, true)
            var coverImage = mVideoPlayer.thumbImageView
            ToastUtil.loadImage(mContext,coverImage,"http://www.app-host.example/"+entity?.postImg , R.drawable.default_image_place);


            mVideoPlayer.setUp(videoUrl, 1, entity?.postTitle)
        }
        // listener is read when the click happens, so setListener may be called after bindHeader.
        forwardView?.setOnClickListener {
                    if (listener != null)
                        listener!!.onForwardClick()
                }
                likeView?.setOnClickListener {
                    if (listener != null)
                        listener!!.onLikeClick()
                }

    }

    /**
     * Replaces the forward label with the new count; a null count shows as null.
     */
    fun setForwardCount(forwardCount: Int?) {
        forwardView?.text = String.format("转发(%s)", forwardCount)
    }

    fun setLikeCount(likeCount: Int?) {
        likeView?.text = String.format("点赞(%s)", likeCount)
    }


    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Does nothing until bindComments has created the wrapper adapter.
     */
    fun refreshComments() {
        emptyAdapter?.notifyDataSetChanged()
    }

    /**
     * The first call builds the adapters from list and attaches them to commentListView; every
     * later call ignores its list argument and only calls refreshComments.
     */
    fun bindComments(list: ArrayList<CommentListEntity>) {
        if (commentAdapter == null) {
            commentAdapter = CommentListAdapter(mContext, list, R.layout.recycler_item_comment)
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(mContext)
            commentListView?.layoutManager = layoutManager
            // The wrapper's empty layout is view_loading_data_empty, and its title is set to a
            // fixed no-comments message whenever that view is bound.
            emptyAdapter = object : EmptyViewAdapter(mContext, commentAdapter) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvTitle = emptyView.findViewById<View>(R.id.tv_empty_title) as TextView
                    tvTitle.text = "暂无评论"
                }
            }
            emptyAdapter?.setEmptyLayout(R.layout.view_loading_data_empty)
            commentListView?.adapter = emptyAdapter
            commentAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                override fun onItemClick(view: View?, position: Int) {
                    // The item is looked up by position and may be null, which
                    // Listener.onCommentClick accepts.
                    val commentListEntity = commentAdapter?.getItem(position)
                    //点击评论
                    if (listener != null) {
                        listener!!.onCommentClick(commentListEntity)
                    }
                }

            })
            commentAdapter?.setListener(object : CommentListAdapter.CommentActionListener {
                override fun onReplyClick(entity: ReplyListEntity) {
                    //点击回复
                    if (listener != null) {
                        listener!!.onReplyClick(entity)
                    }
                }

                // With no listener set, both long-press callbacks return false.
                override fun onCommentLongClick(entity: CommentListEntity): Boolean {
                    //长按评论
                   return listener?.onCommentLongClick(entity) ?: false
                }

                override fun onReplyLongClick(entity: ReplyListEntity): Boolean {
                    //长按回复

                    return listener?.onReplyLongClick(entity) ?: false

                }

            })
        } else {
            refreshComments()
        }

    }

    /**
     * Detaches the chrome client so onPageLoaded stops firing; bindHeader must have run first.
     */
    fun clearWebChromeClient() {
        webView.webChromeClient = null
    }

    /**
     * Receives header, comment and reply interactions; the two long-press methods return a Boolean
     * that is handed back to CommentListAdapter.
     */
    interface Listener {
        fun onPageLoaded()
        fun onForwardClick()

        fun onLikeClick()


        fun onCommentClick(entity: CommentListEntity?)
        //回复
        fun onReplyClick(entity: ReplyListEntity?)

        fun onCommentLongClick(entity: CommentListEntity?):Boolean

        fun onReplyLongClick(entity: ReplyListEntity?):Boolean
    }

    private var recommendTitleView: TextView? = null
    private var carListView: RecyclerView? = null
    private var carAdapter: CarListAdapter4? = null

    /**
     * Backing list for the car adapter; setCarList clears and refills it, and the item decoration
     * reads its size to find the last position.
     */
    private val carList =ArrayList<CarListEntity?>();
    /**
     * Must run before the first setCarList, since initCarList sets the layout manager, decoration
     * and adapter on carListView only once.
     */
    fun bindCarFooter(footerView: View) {
        recommendTitleView = footerView.findViewById<View>(R.id.tv_recommend_car) as TextView?
        carListView = footerView.findViewById<View>(R.id.rv_car_list) as RecyclerView?

    }
    /**
     * A null or empty list leaves carList empty and hides the recommend title; three cars show the
     * title and three items.
     */
    fun setCarList(list: List<CarListEntity?>?) {
        carList .clear();
        DateUtils.addAllIfNotEmpty(carList, list);
        initCarList(carList);
        recommendTitleView?.let { DateUtils.setVisible(it, carList.size > 0) }
    }
    private fun initCarList(list: ArrayList<CarListEntity?>?) {
        if (carAdapter == null) {
            // The cast passes the nullable-element list as the adapter's non-null element type.
            carAdapter = CarListAdapter4(mContext, list as ArrayList<CarListEntity>, R.layout.recycler_item_home_reco)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            carListView?.layoutManager = layoutManager
            carListView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
                // With three cars, item 0 gets left ScreenUtil.dp(30), items 1 and 2 get dp(16),
                // and item 2 also gets right dp(30); a single car gets 30 on both sides.
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val position = parent.getChildLayoutPosition(view)
                    if (position == 0) {
                        outRect.left = ScreenUtil.dp(30)
                    } else {
                        outRect.left = ScreenUtil.dp(16)
                    }
                    if (position == carList.size - 1) {
                        outRect.right = ScreenUtil.dp(30)
                    }

                    outRect.bottom = ScreenUtil.dpHeight(48)
                }
            })
            carListView?.adapter = carAdapter
            carAdapter?.setOnItemClickListener(object : OnItemClickListener.Listener {
                // Opens the car's detail by posting a StartBrotherEvent holding a
                // CarDetailFragment whose arguments carry the car id under car_id.
                override fun onItemClick(view: View?, position: Int) {
                    val carListEntity = carAdapter?.getItem(position)
                    val bundle = Bundle()
                    bundle.putString("car_id", carListEntity?.id)
                    RxBus.getInstance().post(StartBrotherEvent(CarDetailFragment.newInstance(bundle)))
                }
            })
        } else {
            // Later calls reuse the adapter and only notify it after carList was cleared and
            // refilled.
            carAdapter?.notifyDataSetChanged()
        }
    }
}
