package cn.landenia.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import cn.landenia.core.SdkTest;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LooperThreadTest extends SdkTest {

    @Test
    public void handlersRunOnTheirOwnThread() throws Exception {
        final BlockingQueue<String> ran = new ArrayBlockingQueue<>(4);
        Handler handler = LooperThread.createHandler(msg -> ran.add(msg.what + " " + Thread.currentThread().getName()));
        assertNotSame(Thread.currentThread(), handler.getLooper().getThread());
        handler.sendEmptyMessage(1);
        assertEquals("1 " + handler.getLooper().getThread().getName(), ran.poll(5, TimeUnit.SECONDS));

        Handler named = LooperThread.createNamedHandler("share-worker",
                () -> ran.add("task " + Thread.currentThread().getName()),
                msg -> ran.add(msg.what + " " + Thread.currentThread().getName()));
        assertEquals("task share-worker", ran.poll(5, TimeUnit.SECONDS));
        named.sendEmptyMessage(2);
        assertEquals("2 share-worker", ran.poll(5, TimeUnit.SECONDS));
        assertTrue(named.getLooper().getThread().isAlive());
        named.getLooper().quit();
        handler.getLooper().quit();
    }

    @Test
    public void aFailingTaskGivesNoHandlerInsteadOfAHang() throws Exception {
        FutureTask<Handler> creation = new FutureTask<>(() -> LooperThread.createNamedHandler("failing",
                () -> {
                    throw new IllegalStateException("task failed");
                }, msg -> true));
        new Thread(creation).start();
        assertNull(creation.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void aPlainLooperThreadStartsItsLoop() throws Exception {
        final BlockingQueue<String> ran = new ArrayBlockingQueue<>(1);
        LooperThread thread = new LooperThread() {
            @Override
            protected void onStarted() {
                ran.add("started");
                Looper.myLooper().quitSafely();
            }
        };
        thread.start();
        assertEquals("started", ran.poll(5, TimeUnit.SECONDS));
        thread.join(5000);
    }
}
