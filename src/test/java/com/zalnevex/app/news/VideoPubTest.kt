/*
 * Robolectric tests for publishing a video. The publish screen is reached from SelectPubFragment.
 * A clip is picked through the album result and then through VideoCutActivity, whose result is fed
 * back to the main activity. The screen then uploads the clip and a thumbnail to the object store
 * kept in server.objects. Brand and model are chosen in picker dialogs before publishing creates a
 * video record. The failure test checks the validation messages in order, an unreachable storage
 * endpoint set through a system property, and a refusal from the server for an unknown user.
 */
package com.zalnevex.app.news

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import com.lahuoshenche.app.R
import com.zalnevex.app.TestServer
import com.zalnevex.app.dialog
import com.zalnevex.app.find
import com.zalnevex.app.launch
import com.zalnevex.app.open
import com.zalnevex.app.signIn
import com.zalnevex.app.ui.VideoCutActivity
import com.zalnevex.app.ui.cars.SelectPubFragment
import com.zalnevex.app.ui.video.VideoPubFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import stubserver.str

@RunWith(RobolectricTestRunner::class)
class VideoPubTest {
    private val server = TestServer.fresh()
    private val activity = launch()
    /**
     * A 3000-byte file whose byte i is i.toByte(), so values wrap: byte 200 becomes -56.
     */
    private val clip = File(activity.cacheDir, "clip.mp4").apply {
        writeBytes(ByteArray(3000) { it.toByte() })
        // Registers metadata for the clip's path so the media retriever answers for this file.
        for ((key, value) in listOf(18 to "64", 19 to "64", 9 to "2000")) ShadowMediaMetadataRetriever.addMetadata(path, key, value)
        // Registers a 64×64 bitmap as the clip's frame at time 1_000_000, so a frame request at
        // that time returns an image.
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888))
    }

    private fun pubScreen(): VideoPubFragment {
        // Camera and storage permissions are granted up front so no permission request interrupts
        // the flow.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        open(SelectPubFragment()).view!!.findViewById<View>(R.id.tv_pub_video).performClick()
        // The cast fails if the publish screen is not the last fragment right after the tap.
        return activity.supportFragmentManager.fragments.last() as VideoPubFragment
    }

    /** Album → VideoCutActivity (nothing cut) → result back to the screen, which uploads the clip. */
    private fun pickClip(f: VideoPubFragment) {
        // The thumbnail tap starts the album for a result.
        f.view!!.findViewById<View>(R.id.iv_video_thumb).performClick()
        val album = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        // After the album result, the screen starts VideoCutActivity for a result.
        val cutStart = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(VideoCutActivity::class.java.name, cutStart.component!!.className)
        // VideoCutActivity is built from the exact intent the screen started, so it receives the
        // clip's path.
        val cut = Robolectric.buildActivity(VideoCutActivity::class.java, cutStart).setup().get()
        cut.findViewById<View>(R.id.tv_cut_done).performClick()
        // With nothing cut, the output path is the input clip itself.
        assertEquals(clip.path, shadowOf(cut).resultIntent.getStringExtra("video_out_path"))
        // Forwarding the cut screen's code and intent hands the clip to the publish screen, which
        // starts the upload.
        shadowOf(activity).receiveResult(cutStart, shadowOf(cut).resultCode, shadowOf(cut).resultIntent)
    }

    private fun pick(f: VideoPubFragment, field: Int, index: Int) {
        await {
            // The tap is repeated on every poll until a showing dialog contains the picker, so a
            // tap that opens nothing is simply retried.
            f.view!!.findViewById<View>(field).performClick()
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.np_picker_first) != null
        }
        dialog().findViewById<NumberPicker>(R.id.np_picker_first).value = index
        dialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
    }

    private fun fill(f: VideoPubFragment, remark: String) {
        f.view!!.findViewById<EditText>(R.id.et_video_remark).setText(remark)
        // Index 1 selects brand b2 and index 2 selects model m3, as the published record confirms.
        pick(f, R.id.fl_select_brand, 1)
        pick(f, R.id.fl_select_model, 2)
    }

    private fun publish(f: VideoPubFragment) = find(f.view, "发布")!!.performClick()

    /**
     * The play icon becomes visible only once the upload has finished.
     */
    private fun uploaded(f: VideoPubFragment) = f.view!!.findViewById<View>(R.id.iv_video_play).isShown

    @Test
    fun publishedVideoAppearsInTheList() {
        signIn("u2")
        val f = pubScreen()
        pickClip(f)
        // The form is filled only after the upload completes.
        await { uploaded(f) }
        fill(f, "新车到店")
        publish(f)
        // A successful publish closes the screen.
        await { f.isRemoving || !f.isAdded }
        assertEquals("视频发布成功", ShadowToast.getTextOfLatestToast())
        val v = server.list("videos").single { it.str("remarks") == "新车到店" }
        assertEquals(listOf("u2", "b2", "m3"), listOf(v.str("userid"), v.str("carBrandId"), v.str("carModleId")))
        // The upload must have stored exactly one .mp4 object, and the record's videourl ends with
        // that object's file name.
        val mp4 = server.objects.keys.single { it.endsWith(".mp4") }
        assertTrue(v.str("videourl")!!.endsWith(mp4.substringAfterLast('/')))
        assertTrue(server.objects[mp4]!!.contentEquals(clip.readBytes()))
        // A .jpg thumbnail must also be uploaded and referenced by imageurl.
        assertTrue(server.objects.keys.any { it.endsWith(".jpg") && v.str("imageurl")!!.endsWith(it.substringAfterLast('/')) })
    }

    @Test
    fun refusalsAndFailuresShowTheirMessage() {
        // The server does not know u404, so the final publish is refused with "用户不存在".
        signIn("u404")
        val f = pubScreen()
        publish(f)
        // Validation order: the description is checked before the video.
        assertEquals("请输入视频内容介绍", ShadowToast.getTextOfLatestToast())
        fill(f, "新车到店")
        publish(f)
        assertEquals("请上传视频", ShadowToast.getTextOfLatestToast())

        val endpoint = System.getProperty("app.oss.endpoint")
        // Points the object store at a closed local port so the upload fails; the finally block
        // restores the endpoint even if the wait fails.
        System.setProperty("app.oss.endpoint", "http://127.0.0.1:1")
        try {
            pickClip(f)
            // Two validation toasts have already shown, so a third toast is the upload's error.
            await { ShadowToast.shownToastCount() > 2 }
        } finally {
            System.setProperty("app.oss.endpoint", endpoint)
        }
        // The error message names the unreachable host and port.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:1"))
        assertFalse(uploaded(f))

        // After the endpoint is restored, picking the clip again uploads it normally.
        pickClip(f)
        await { uploaded(f) }
        publish(f)
        await { ShadowToast.getTextOfLatestToast() == "用户不存在" }
        // A refused publish keeps the screen open and creates no record.
        assertTrue(f.isResumed)
        assertTrue(server.list("videos").none { it.str("remarks") == "新车到店" })
    }
}
