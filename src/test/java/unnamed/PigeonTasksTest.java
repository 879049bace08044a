/*
 * Drives three pieces by hand under Robolectric. SerialExecutor posts into a plain list, so each
 * pass runs only when the test runs it, and the test can flip its running flag between passes.
 * ProcessLifecycleTracker is stepped through TaskRunner kind 11 with its started and resumed
 * counters set directly, and the events it sends are collected in a list. The pigeon send path
 * goes through a fake Messenger that decodes each request and answers with whatever answer[0]
 * holds, encoded, or with a null reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import kotlin.Result;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The serial executor, the process lifecycle dispatch and the pigeon reply handling. */
@RunWith(RobolectricTestRunner.class)
public class PigeonTasksTest {
    private static final String CHANNEL =
            "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference";

    @Test
    public void serialExecutorRunsOneTaskPerPassAndReschedulesTheRest() {
        List<Runnable> posted = new ArrayList<>();
        List<String> ran = new ArrayList<>();
        SerialExecutor serial = new SerialExecutor(posted::add);
        serial.execute(() -> ran.add("a"));
        serial.execute(() -> ran.add("b"));

        // The first pass runs only "a". Because "b" is still queued, the pass posts a reschedule
        // beside b's own pass.
        posted.remove(0).run();
        assertEquals(Arrays.asList("a"), ran);
        assertEquals(2, posted.size()); // b's own pass and the reschedule

        // A pass that finds another drain running leaves the queue alone.
        serial.running.set(true);
        // Index 1 is the reschedule; with running forced true it returns without taking "b".
        posted.remove(1).run();
        assertEquals(Arrays.asList("a"), ran);
        serial.running.set(false);

        // b's own pass now drains "b" and, finding the queue empty, posts nothing and leaves
        // running false.
        posted.remove(0).run();
        assertEquals(Arrays.asList("a", "b"), ran);
        assertTrue(posted.isEmpty()); // nothing left, so no reschedule
        assertFalse(serial.running.get());
    }

    @Test
    public void lifecyclePauseComesBeforeStopAndOnlyWithNoActivityLeft() {
        List<LifecycleEvent> sent = new ArrayList<>();
        ProcessLifecycleTracker tracker = new ProcessLifecycleTracker(sent::add);

        // Still started and resumed: nothing is sent.
        tracker.startedCount = 1;
        tracker.resumedCount = 1;
        new TaskRunner(11, tracker).run();
        assertTrue(sent.isEmpty());

        // Stopped without a pause sent: no ON_STOP either.
        tracker.startedCount = 0;
        // Started count is 0 but no pause has been sent yet: the run sends nothing, not even
        // ON_STOP.
        new TaskRunner(11, tracker).run();
        assertTrue(sent.isEmpty());
        assertFalse(tracker.stopSent);

        // Started but not resumed: pause only.
        tracker.startedCount = 1;
        tracker.resumedCount = 0;
        new TaskRunner(11, tracker).run();
        assertEquals(Arrays.asList(LifecycleEvent.ON_PAUSE), sent);
        assertFalse(tracker.stopSent);

        tracker.startedCount = 0;
        sent.clear();
        // With nothing started or resumed, one run sends ON_PAUSE and then ON_STOP, in that order,
        // and sets both flags.
        new TaskRunner(11, tracker).run();
        assertEquals(Arrays.asList(LifecycleEvent.ON_PAUSE, LifecycleEvent.ON_STOP), sent);
        assertTrue(tracker.pauseSent && tracker.stopSent);
    }

    @Test
    public void pigeonReplyIsSuccessErrorOrChannelError() {
        PigeonCodec codec = new PigeonCodec();
        List<Object> received = new ArrayList<>();
        Object[] answer = new Object[1];
        Messenger dart = new Messenger() {
            @Override
            public void send(String channel, ByteBuffer message, Consumer<ByteBuffer> reply) {
                assertEquals(CHANNEL, channel);
                received.add(codec.decode(message));
                reply.accept(answer[0] == null ? null : codec.encode(answer[0]));
            }

            @Override
            public void setMessageHandler(String channel, BiConsumer<ByteBuffer, Consumer<ByteBuffer>> h) {
            }
        };

        answer[0] = Collections.emptyList();
        assertEquals(Unit.INSTANCE, send(dart, codec));
        assertEquals(Arrays.asList(Arrays.asList(42L)), received);

        answer[0] = Arrays.asList("gone", "no such instance", null);
        // A three-item reply is read as code, message and details, and turns into a Result.Failure
        // holding a PlatformException.
        PlatformException error = (PlatformException) ((Result.Failure) send(dart, codec)).exception;
        assertEquals("gone", error.code);
        assertEquals("no such instance", error.getMessage());

        answer[0] = null; // nobody listens on the channel
        // A null reply means nothing handled the channel; it becomes a channel-error naming the
        // channel, with empty details.
        error = (PlatformException) ((Result.Failure) send(dart, codec)).exception;
        assertEquals("channel-error", error.code);
        assertEquals("Unable to establish connection on channel: '" + CHANNEL + "'.", error.message);
        assertEquals("", error.details);
    }

    /** Sends [42] as TaskRunner kind 0 does and returns the value the reply completed with. */
    private static Object send(Messenger messenger, PigeonCodec codec) {
        ResultCallback callback = new ResultCallback(0);
        // callback.result can be read right after this call only because the fake Messenger
        // invokes reply before send returns.
        new Wrapper(messenger, CHANNEL, codec, 2).send(Collections.singletonList(42L),
                new MultiChannelHandler(0, callback));
        return ((Result) callback.result).value;
    }
}
