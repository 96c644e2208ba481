package com.seldatia.minnan

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * 启动命令（见 README）：在宿主 Robolectric 上对着 stubs/ 的替身服务器运行应用，
 * 打开主界面与键盘，并把每个画面存成 target/screens/ 下的 PNG。
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        StubServer.use()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        save(activity.window.decorView, "main")
        val service = Robolectric.buildService(MinnanImeService::class.java).create().get()
        val keyboard = service.onCreateInputView()
        keyboard.measure(
            View.MeasureSpec.makeMeasureSpec(activity.window.decorView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(keyboard.layoutParams.height, View.MeasureSpec.EXACTLY)
        )
        keyboard.layout(0, 0, keyboard.measuredWidth, keyboard.measuredHeight)
        save(keyboard, "keyboard")
    }

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("已保存 $file")
    }
}
