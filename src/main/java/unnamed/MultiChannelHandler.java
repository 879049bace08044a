/*
 * Bundles several callback roles behind one class, and the role is fixed by the type number chosen
 * at construction. Failure and result callbacks complete authorization or credential continuations
 * with the outcome they receive. Message callbacks decode replies from other channels into Kotlin
 * Result values for reference-removal and instance-creation calls. Async calls invoke a host API
 * and answer with a one-element success list or a three-element error list. Method calls from the
 * app's UI channel read and write Android shared preferences and system services to control the
 * VPN filter, a time lock, a partner alert queue and a shield, and they report state back through
 * the reply.
 */
package unnamed;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.dralalio.MainActivity;
import com.dralalio.engine.FilterVpnService;
import com.dralalio.engine.GuardAdmin;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kotlin.Result;
import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several listener/handler interfaces in one class; the role of an
 * instance is selected by {@link #type}, and {@link #target} is the object it forwards to.
 */
public final class MultiChannelHandler implements
        FailureListener,
        ResultListener,
        MessageListener,
        ChannelHandler {

    /**
     * Role selector read by onFailure, onResult, onReceive and onAsyncCall, each of which switches
     * on it to pick a cast for target; onMethodCall ignores it. A number a method does not list
     * falls to that method's default branch.
     */
    public final int type;
    /**
     * The object every callback forwards to. Its expected class depends on type: a result
     * callback, a credential holder, an instance manager or factory, another handler, or the main
     * activity. A mismatch shows up only as a ClassCastException when the callback fires.
     */
    public final Object target;

    /**
     * Stores both values without checks, so the caller must pair each type with a target of the
     * class that type's branches cast to.
     */
    public MultiChannelHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onFailure(Exception e) {
        // Types 8 and 10 build an AuthError that names the failed operation, and every other type
        // reaches the default branch.
        switch (this.type) {
            case 8: {
                // clearAuthorizationToken failure
                ResultCallback callback = (ResultCallback) this.target;
                AuthError authError = new AuthError("clearAuthorizationToken failed", e.getMessage());
                // Wrapping the AuthError in Result.Failure resumes the continuation with a failed
                // Result, carrying the exception message as the error detail.
                callback.complete(Result.box_impl(Result.constructor_impl(
                        new Result.Failure(authError))));
                return;
            }

            case 10: {
                // revokeAccess failure
                ResultCallback callback = (ResultCallback) this.target;
                AuthError authError = new AuthError("revokeAccess failed", e.getMessage());
                callback.complete(Result.box_impl(Result.constructor_impl(
                        new Result.Failure(authError))));
                return;
            }

            // Every type other than 8 and 10 lands here, including types that are only meant for
            // the other callback methods.
            default: {
                // authorization failure
                ResultCallback callback = (ResultCallback) this.target;
                // Unlike the two cases above, the ResultError goes to constructor_impl without a
                // Result.Failure wrapper, so the callback receives it as the boxed value itself.
                callback.complete(Result.box_impl(Result.constructor_impl(
                        new ResultError(ErrorCode.AUTHORIZE_FAILURE, e.getMessage(), null))));
                return;
            }
        }
    }

    public void onResult(Object result) {
        // No branch changes the result; each one passes it unchanged to the target, and the
        // branches differ only in the class target is cast to. Types 1 and 2 share one target
        // class, and so do types 7 and 9.
        switch (this.type) {
            case 1: {
                Callback callback = (Callback) this.target;
                callback.complete(result);
                return;
            }

            case 2: {
                Callback callback = (Callback) this.target;
                callback.complete(result);
                return;
            }

            case 3:
                // Types 3, 4 and 5 each pass their holder and the result to a different static
                // helper on CredentialProviderPlayServicesImpl.
                CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(
                        (RequestHolder) this.target, result);
                return;

            case 4:
                CredentialProviderPlayServicesImpl.$r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8(
                        (CallbackHolder) this.target, result);
                return;

            case 5:
                CredentialProviderPlayServicesImpl.$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(
                        (ResponseHolder) this.target, result);
                return;

            case 6: {
                ResultSink resultSink = (ResultSink) this.target;
                resultSink.complete(result);
                return;
            }

            case 7: {
                ResultTarget resultTarget = (ResultTarget) this.target;
                resultTarget.complete(result);
                return;
            }

            case 9: {
                ResultTarget resultTarget = (ResultTarget) this.target;
                resultTarget.complete(result);
                return;
            }

            default: {
                // Any type without its own case here, such as 0, 8, 10 or a higher number, casts
                // target to ResultReceiver.
                ResultReceiver resultReceiver = (ResultReceiver) this.target;
                resultReceiver.complete(result);
                return;
            }
        }
    }

    @Override
    public void onReceive(Object message) {
        // Every case except 14 follows one reply convention. A list with more than one element is
        // an error whose first three entries are code, message and details. A shorter list means
        // success. Anything that is not a list, a null reply included, means the channel itself
        // could not be reached.
        switch (this.type) {
            case 0: {
                // Reply of removeStrongReference: a list of size > 1 carries an error triple
                Object message0 = message;
                ReferenceCallback callback = (ReferenceCallback) this.target;
                // For example, a reply of [null] has size 1 and completes with Unit, while a
                // three-element list of code, message and details becomes a PlatformException
                // carrying those three strings.
                if (message0 instanceof List) {
                    List outerList = (List) message0;
                    if (outerList.size() > 1) {
                        Object code = outerList.get(0);
                        String codeStr = (String) code;
                        Object msg = outerList.get(1);
                        String msgStr = (String) msg;
                        // Index 2 is read as soon as the size exceeds one, so an error reply is
                        // expected to carry all three entries, each of them a String or null.
                        Object details = outerList.get(2);
                        String detailsStr = (String) details;
                        PlatformException platformException = new PlatformException(codeStr, msgStr, detailsStr);
                        callback.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(platformException))));
                    } else {
                        callback.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    // The fixed code "channel-error", with empty details, separates a transport
                    // failure from an error whose code came from the reply list itself.
                    PlatformException platformException = new PlatformException(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                            "");
                    callback.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(platformException))));
                }
                return;
            }

            case 14: {
                // KeyEventChannel reply: {"handled": boolean}
                MultiChannelHandler thisHandler = (MultiChannelHandler) this.target;
                Object reply = message;
                boolean handled = false;
                // A null reply leaves handled false. getBoolean throws JSONException when the key
                // is missing or not a boolean, and that is logged rather than rethrown, so the key
                // event is then also reported as not handled.
                if (reply != null) {
                    try {
                        JSONObject json = (JSONObject) reply;
                        handled = json.getBoolean("handled");
                    } catch (JSONException e) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
                    }
                }
                KeyEventCallback keyEventCallback = (KeyEventCallback) thisHandler.target;
                // onHandled is called exactly once per reply, whether or not decoding worked.
                keyEventCallback.onHandled(handled);
                return;
            }

            case 16: {
                // Reply of AndroidMessage.pigeon_newInstance
                InstanceHandler instanceHandler16 = (InstanceHandler) this.target;
                Object reply16 = message;
                if (reply16 instanceof List) {
                    List list16 = (List) reply16;
                    // The size test alone decides failure and the entry values are not inspected,
                    // so an error code of null still produces a failed Result.
                    if (list16.size() > 1) {
                        Object code16 = list16.get(0);
                        String codeStr16 = (String) code16;
                        Object msg16 = list16.get(1);
                        String msgStr16 = (String) msg16;
                        Object det16 = list16.get(2);
                        String detStr16 = (String) det16;
                        PlatformException ex16 = new PlatformException(codeStr16, msgStr16, detStr16);
                        instanceHandler16.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex16))));
                    } else {
                        // Success completes the handler with Unit, so no element of the reply list
                        // is passed on.
                        instanceHandler16.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex16 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                            "");
                    instanceHandler16.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex16))));
                }
                return;
            }

            case 17: {
                // Reply of Certificate.pigeon_newInstance
                InstanceHandler instanceHandler17 = (InstanceHandler) this.target;
                Object reply17 = message;
                // As above, a list of size one or zero counts as success, so an empty list also
                // completes with Unit.
                if (reply17 instanceof List) {
                    List list17 = (List) reply17;
                    if (list17.size() > 1) {
                        Object code17 = list17.get(0);
                        String codeStr17 = (String) code17;
                        Object msg17 = list17.get(1);
                        String msgStr17 = (String) msg17;
                        Object det17 = list17.get(2);
                        String detStr17 = (String) det17;
                        PlatformException ex17 = new PlatformException(codeStr17, msgStr17, detStr17);
                        instanceHandler17.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex17))));
                    } else {
                        instanceHandler17.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    // The channel name in this message is the only thing that tells this failure
                    // apart from the other instance-creation failures.
                    PlatformException ex17 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                            "");
                    instanceHandler17.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex17))));
                }
                return;
            }

            case 18: {
                // Reply of ClientCertRequest.pigeon_newInstance
                InstanceHandler instanceHandler18 = (InstanceHandler) this.target;
                Object reply18 = message;
                // Same decoding as the cases above; only the channel name in the error message
                // differs.
                if (reply18 instanceof List) {
                    List list18 = (List) reply18;
                    if (list18.size() > 1) {
                        Object code18 = list18.get(0);
                        String codeStr18 = (String) code18;
                        Object msg18 = list18.get(1);
                        String msgStr18 = (String) msg18;
                        Object det18 = list18.get(2);
                        String detStr18 = (String) det18;
                        PlatformException ex18 = new PlatformException(codeStr18, msgStr18, detStr18);
                        instanceHandler18.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex18))));
                    } else {
                        instanceHandler18.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex18 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                            "");
                    instanceHandler18.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex18))));
                }
                return;
            }

            case 19: {
                // Reply of ConsoleMessage.pigeon_newInstance
                InstanceHandler instanceHandler19 = (InstanceHandler) this.target;
                Object reply19 = message;
                // Same decoding as the cases above. An empty details string marks the
                // channel-error case, while list errors carry whatever details the reply held.
                if (reply19 instanceof List) {
                    List list19 = (List) reply19;
                    if (list19.size() > 1) {
                        Object code19 = list19.get(0);
                        String codeStr19 = (String) code19;
                        Object msg19 = list19.get(1);
                        String msgStr19 = (String) msg19;
                        Object det19 = list19.get(2);
                        String detStr19 = (String) det19;
                        PlatformException ex19 = new PlatformException(codeStr19, msgStr19, detStr19);
                        instanceHandler19.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex19))));
                    } else {
                        instanceHandler19.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex19 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                            "");
                    instanceHandler19.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex19))));
                }
                return;
            }

            case 20: {
                // Reply of CookieManager.pigeon_newInstance
                InstanceHandler instanceHandler20 = (InstanceHandler) this.target;
                Object reply20 = message;
                // Same pattern: a list of size two or more becomes a failure, and anything else
                // that is a list becomes Unit.
                if (reply20 instanceof List) {
                    List list20 = (List) reply20;
                    if (list20.size() > 1) {
                        Object code20 = list20.get(0);
                        String codeStr20 = (String) code20;
                        Object msg20 = list20.get(1);
                        String msgStr20 = (String) msg20;
                        Object det20 = list20.get(2);
                        String detStr20 = (String) det20;
                        PlatformException ex20 = new PlatformException(codeStr20, msgStr20, detStr20);
                        instanceHandler20.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex20))));
                    } else {
                        instanceHandler20.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex20 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                            "");
                    instanceHandler20.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex20))));
                }
                return;
            }

            case 21: {
                // Reply of CustomViewCallback.pigeon_newInstance
                InstanceHandler instanceHandler21 = (InstanceHandler) this.target;
                Object reply21 = message;
                // Same decoding; the failure's message and details come straight from list
                // positions one and two.
                if (reply21 instanceof List) {
                    List list21 = (List) reply21;
                    if (list21.size() > 1) {
                        Object code21 = list21.get(0);
                        String codeStr21 = (String) code21;
                        Object msg21 = list21.get(1);
                        String msgStr21 = (String) msg21;
                        Object det21 = list21.get(2);
                        String detStr21 = (String) det21;
                        PlatformException ex21 = new PlatformException(codeStr21, msgStr21, detStr21);
                        instanceHandler21.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex21))));
                    } else {
                        instanceHandler21.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex21 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                            "");
                    instanceHandler21.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex21))));
                }
                return;
            }

            case 23: {
                // Reply of FileChooserParams.pigeon_newInstance
                InstanceHandler instanceHandler23 = (InstanceHandler) this.target;
                Object reply23 = message;
                // Same decoding, here for file chooser parameters.
                if (reply23 instanceof List) {
                    List list23 = (List) reply23;
                    if (list23.size() > 1) {
                        Object code23 = list23.get(0);
                        String codeStr23 = (String) code23;
                        Object msg23 = list23.get(1);
                        String msgStr23 = (String) msg23;
                        Object det23 = list23.get(2);
                        String detStr23 = (String) det23;
                        PlatformException ex23 = new PlatformException(codeStr23, msgStr23, detStr23);
                        instanceHandler23.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex23))));
                    } else {
                        instanceHandler23.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex23 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                            "");
                    instanceHandler23.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex23))));
                }
                return;
            }

            case 24: {
                // Reply of FlutterAssetManager.pigeon_newInstance
                InstanceHandler instanceHandler24 = (InstanceHandler) this.target;
                Object reply24 = message;
                // Same decoding, here for the asset manager.
                if (reply24 instanceof List) {
                    List list24 = (List) reply24;
                    if (list24.size() > 1) {
                        Object code24 = list24.get(0);
                        String codeStr24 = (String) code24;
                        Object msg24 = list24.get(1);
                        String msgStr24 = (String) msg24;
                        Object det24 = list24.get(2);
                        String detStr24 = (String) det24;
                        PlatformException ex24 = new PlatformException(codeStr24, msgStr24, detStr24);
                        instanceHandler24.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex24))));
                    } else {
                        instanceHandler24.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex24 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.",
                            "");
                    instanceHandler24.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex24))));
                }
                return;
            }

            case 25: {
                // Reply of GeolocationPermissionsCallback.pigeon_newInstance
                InstanceHandler instanceHandler25 = (InstanceHandler) this.target;
                Object reply25 = message;
                // Same decoding, here for geolocation permission callbacks.
                if (reply25 instanceof List) {
                    List list25 = (List) reply25;
                    if (list25.size() > 1) {
                        Object code25 = list25.get(0);
                        String codeStr25 = (String) code25;
                        Object msg25 = list25.get(1);
                        String msgStr25 = (String) msg25;
                        Object det25 = list25.get(2);
                        String detStr25 = (String) det25;
                        PlatformException ex25 = new PlatformException(codeStr25, msgStr25, detStr25);
                        instanceHandler25.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex25))));
                    } else {
                        instanceHandler25.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex25 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.GeolocationPermissionsCallback.pigeon_newInstance'.",
                            "");
                    instanceHandler25.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex25))));
                }
                return;
            }

            case 26: {
                // Reply of HttpAuthHandler.pigeon_newInstance
                InstanceHandler instanceHandler26 = (InstanceHandler) this.target;
                Object reply26 = message;
                // Same decoding, here for HTTP authentication handlers.
                if (reply26 instanceof List) {
                    List list26 = (List) reply26;
                    if (list26.size() > 1) {
                        Object code26 = list26.get(0);
                        String codeStr26 = (String) code26;
                        Object msg26 = list26.get(1);
                        String msgStr26 = (String) msg26;
                        Object det26 = list26.get(2);
                        String detStr26 = (String) det26;
                        PlatformException ex26 = new PlatformException(codeStr26, msgStr26, detStr26);
                        instanceHandler26.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex26))));
                    } else {
                        instanceHandler26.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex26 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.HttpAuthHandler.pigeon_newInstance'.",
                            "");
                    instanceHandler26.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex26))));
                }
                return;
            }

            case 28: {
                // Reply of PermissionRequest.pigeon_newInstance
                InstanceHandler instanceHandler28 = (InstanceHandler) this.target;
                Object reply28 = message;
                // Same decoding, here for permission requests.
                if (reply28 instanceof List) {
                    List list28 = (List) reply28;
                    if (list28.size() > 1) {
                        Object code28 = list28.get(0);
                        String codeStr28 = (String) code28;
                        Object msg28 = list28.get(1);
                        String msgStr28 = (String) msg28;
                        Object det28 = list28.get(2);
                        String detStr28 = (String) det28;
                        PlatformException ex28 = new PlatformException(codeStr28, msgStr28, detStr28);
                        instanceHandler28.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex28))));
                    } else {
                        instanceHandler28.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex28 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PermissionRequest.pigeon_newInstance'.",
                            "");
                    instanceHandler28.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex28))));
                }
                return;
            }

            default: {
                // Reply of PrivateKey.pigeon_newInstance
                InstanceHandler instanceHandler27 = (InstanceHandler) this.target;
                Object reply27 = message;
                if (reply27 instanceof List) {
                    List list27 = (List) reply27;
                    if (list27.size() > 1) {
                        Object code27 = list27.get(0);
                        String codeStr27 = (String) code27;
                        Object msg27 = list27.get(1);
                        String msgStr27 = (String) msg27;
                        Object det27 = list27.get(2);
                        String detStr27 = (String) det27;
                        PlatformException ex27 = new PlatformException(codeStr27, msgStr27, detStr27);
                        instanceHandler27.complete(Result.box_impl(Result.constructor_impl(
                                new Result.Failure(ex27))));
                    } else {
                        instanceHandler27.complete(Result.box_impl(Result.constructor_impl(Unit.INSTANCE)));
                    }
                } else {
                    PlatformException ex27 = new PlatformException("channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PrivateKey.pigeon_newInstance'.",
                            "");
                    instanceHandler27.complete(Result.box_impl(Result.constructor_impl(
                            new Result.Failure(ex27))));
                }
                return;
            }
        }
    }

    @Override
    public void onAsyncCall(Object call, ChannelCall result) {
        // Type 22 serves reference removal, and every other type reaches the default branch and
        // serves instance creation.
        switch (this.type) {
            case 22: {
                // Takes the identifier from the arguments and replies with [null] or an error triple
                InstanceManager manager = (InstanceManager) this.target;
                // The call must be a list whose first element is a Long identifier. These casts
                // sit outside the try block, so a malformed call throws to the caller of
                // onAsyncCall instead of producing an error reply.
                List args = (List) call;
                Long identifier = (Long) args.get(0);
                List wrapped;
                try {
                    // The host API receives the identifier plus a PigeonCallbackImpl that wraps
                    // the manager. The call counts as successful as soon as it returns without
                    // throwing.
                    manager.host.api.removeStrongReference(
                            identifier, new PigeonCallbackImpl(manager));
                    // A one-element list holding null is the success form, which matches the
                    // reading side's rule that a list of size one is not an error.
                    wrapped = Collections.singletonList(null);
                } catch (Throwable t) {
                    // Throwable is caught, so Errors become error replies as well as exceptions. A
                    // PlatformException keeps its own code, message and details.
                    if (t instanceof PlatformException) {
                        PlatformException pigeonError = (PlatformException) t;
                        wrapped = Arrays.asList(
                                new Object[]{pigeonError.code, pigeonError.message, pigeonError.details});
                    } else {
                        // Other throwables are described by their simple class name, their
                        // toString text and a string of the cause plus the stack trace. An
                        // IllegalStateException with no cause, for example, gives
                        // "IllegalStateException" first and a third entry starting "Cause: null,
                        // Stacktrace: ".
                        wrapped = Arrays.asList(new String[]{
                                t.getClass().getSimpleName(),
                                t.toString(),
                                "Cause: " + t.getCause() + ", Stacktrace: "
                                        + Log.getStackTraceString(t)});
                    }
                }
                // Exactly one reply is sent per call, after the try block, whichever branch built
                // the list.
                result.reply(wrapped);
                return;
            }

            default: {
                // Takes identifier and string argument and replies with [null] or an error triple
                InstanceFactory factory = (InstanceFactory) this.target;
                // Instance creation reads two arguments: a Long identifier at index 0 and a type
                // name string at index 1, both cast before the try block.
                List args = (List) call;
                Long identifier = (Long) args.get(0);
                String typeName = (String) args.get(1);
                List wrapped;
                try {
                    // The type name and the factory are packed into a HostInstance, which is
                    // handed to the host API together with the identifier.
                    factory.host.api.newInstance(
                            identifier, new HostInstance(typeName, factory));
                    wrapped = Collections.singletonList(null);
                } catch (Throwable t) {
                    if (t instanceof PlatformException) {
                        PlatformException pigeonError = (PlatformException) t;
                        wrapped = Arrays.asList(
                                new Object[]{pigeonError.code, pigeonError.message, pigeonError.details});
                    } else {
                        // Error replies have the same three-entry shape as in the removal branch,
                        // so one decoder handles both.
                        wrapped = Arrays.asList(new String[]{
                                t.getClass().getSimpleName(),
                                t.toString(),
                                "Cause: " + t.getCause() + ", Stacktrace: "
                                        + Log.getStackTraceString(t)});
                    }
                }
                result.reply(wrapped);
                return;
            }
        }
    }

    @Override
    public void onMethodCall(ChannelCall call, Reply reply) {
        // Handles: setPartner, releaseAdmin, extendLock, openAccessibilitySettings, openUsageAccess,
        //   enableAdmin, openOverlay, openUrl, openNetworkSettings, status, resetStreak,
        //   setCheckIns, setTellPartner, configureAlerts, lock, stop, setAi, start,
        //   removePartner, requestNotifications, setShield, openVpnSettings, restoreProgress,
        //   extendPartnerPass
        // Each branch answers via reply.success(value); unknown methods get reply.notImplemented().

        MainActivity main = (MainActivity) this.target;
        // The partner-event helpers called below (enqueueEvent and sendPartnerEvent) are instance
        // methods, and every branch calls them on this single monitor value.
        BlockMonitor monitor = BlockMonitor.KIND_ZERO;

        // Several branches share one lock rule. The lock is active while locked_until in the main
        // preferences, in epoch milliseconds, is later than now. A missing value reads as 0 and
        // therefore counts as unlocked.
        switch (call.method) {
            case "setPartner": {
                // Missing arguments become empty strings, so the trims and the comparison below
                // never see null.
                String email = (String) call.argument("email");
                if (email == null) {
                    email = "";
                }
                String name = (String) call.argument("name");
                if (name == null) {
                    name = "";
                }
                String user = (String) call.argument("user");
                if (user == null) {
                    user = "";
                }
                // Partner changes are refused while the lock is active
                long lu = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L);
                if (lu > System.currentTimeMillis()) {
                    // A refused change replies false rather than an error, so the caller can tell
                    // a rejection apart from a failure.
                    reply.success(false);
                } else {
                    boolean same;
                    // The stored partner is read before anything is written, so the removal event
                    // can still describe the old partner.
                    String existing = BlockMonitor.getPartnerEmail(main);
                    email = email.trim();
                    // The comparison ignores case and uses the trimmed email, so addresses that
                    // differ only in letter case or surrounding spaces count as the same partner.
                    // No events are queued then, but name and user are still overwritten.
                    if (existing == null || !existing.equalsIgnoreCase(email)) {
                        if (existing != null && !existing.equalsIgnoreCase(email)) {
                            monitor.enqueueEvent(main,
                                    "partner_removed",
                                    existing,
                                    BlockMonitor.getPartnerName(main),
                                    BlockMonitor.getPartnerUser(main));
                        }
                        same = false;
                    } else {
                        same = true;
                    }
                    // The new partner is written whether or not it changed, and an empty email is
                    // stored as is.
                    main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit()
                            .putString("email", email)
                            .putString("name", name.trim())
                            .putString("user", user.trim())
                            .apply();
                    if (!same) {
                        // The added event uses the same trimmed values that were just stored.
                        monitor.enqueueEvent(main,
                                "partner_added",
                                email,
                                name.trim(),
                                user.trim());
                    }
                    // Runs after the events are queued, on every accepted call, including ones
                    // that leave the partner unchanged.
                    BlockMonitor.startAlertSender(main);
                    reply.success(true);
                }
                return;
            }

            case "releaseAdmin": {
                // Removing the device-admin grant is tied to the enabled flag, not to the lock.
                // While enabled is true the reply is false and the admin stays active.
                boolean enabled = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("enabled", false);
                if (enabled) {
                    reply.success(false);
                } else {
                    DevicePolicyManager dpm = main.getSystemService(DevicePolicyManager.class);
                    ComponentName admin = new ComponentName(main, GuardAdmin.class);
                    // removeActiveAdmin does not take effect synchronously, so isAdminActive in a
                    // later status call may still report true for a short time.
                    dpm.removeActiveAdmin(admin);
                    reply.success(true);
                }
                return;
            }

            case "extendLock": {
                Integer minutes = (Integer) call.argument("minutes");
                // For example, 30 minutes gives 30 × 60000 = 1,800,000 ms. A missing argument adds
                // nothing, so the reply is just the later of the stored end and now.
                long ms = (minutes != null ? minutes : 0) * 60000L;
                // Extending from the later of the stored end and now means an expired lock
                // restarts from the present. A lock that ended an hour ago and is extended by 30
                // minutes therefore ends 30 minutes from now.
                long current = Math.max(
                        main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L),
                        System.currentTimeMillis());
                long newVal = current + ms;
                main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit().putLong("locked_until", newVal).apply();
                Long val = newVal;
                // The reply carries the new end time in epoch milliseconds, boxed as a Long.
                reply.success(val);
                return;
            }

            case "openAccessibilitySettings": {
                // The accessibility settings screen takes no data URI, so openIntent gets null
                // here.
                main.openIntent(null, Settings.ACTION_ACCESSIBILITY_SETTINGS);
                reply.success(null);
                return;
            }

            case "openUsageAccess": {
                // expectReturn is called before leaving for settings, with a larger value than the
                // one enableAdmin passes.
                ActivityLauncher.expectReturn(main, 180000L);
                // The package URI names this app's own entry so the usage-access screen can open
                // on it.
                Uri uri = Uri.parse("package:" + main.getPackageName());
                main.openIntent(uri, Settings.ACTION_USAGE_ACCESS_SETTINGS);
                reply.success(null);
                return;
            }

            case "enableAdmin": {
                ActivityLauncher.expectReturn(main, 60000L);
                ComponentName admin = new ComponentName(main, GuardAdmin.class);
                // The extras are the platform's DEVICE_ADMIN and ADD_EXPLANATION keys for the
                // add-admin screen. The reply goes out at once without waiting for the user's
                // choice, so whether admin became active is only seen through status.
                Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN")
                        .putExtra("android.app.extra.DEVICE_ADMIN", admin)
                        .putExtra("android.app.extra.ADD_EXPLANATION",
                                "Stops Dralalio from being uninstalled while protection is on.");
                main.startActivity(intent);
                reply.success(null);
                return;
            }

            case "openOverlay": {
                ActivityLauncher.expectReturn(main, 180000L);
                Uri uri = Uri.parse("package:" + main.getPackageName());
                // Opens the overlay permission screen for this app's package, with the same value
                // passed to expectReturn as for usage access.
                main.openIntent(uri, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                reply.success(null);
                return;
            }

            case "openUrl": {
                boolean result = false;
                // Any exception turns into a false reply instead of an error. Examples are a null
                // url making Uri.parse throw, or no installed app handling the view intent.
                try {
                    String url = (String) call.argument("url");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    main.startActivity(intent);
                    result = true;
                } catch (Exception e) {
                    // ignore
                }
                reply.success(result);
                return;
            }

            case "openNetworkSettings": {
                // Wireless settings take no data URI, and the reply is sent without waiting for
                // the user.
                main.openIntent(null, Settings.ACTION_WIRELESS_SETTINGS);
                reply.success(null);
                return;
            }

            case "status": {
                // Replies with a map of the current protection state
                Boolean running = FilterVpnService.running;
                CategoryRule runningRule = new CategoryRule("running", running);

                long lockedUntil = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L);
                CategoryRule lockedUntilRule = new CategoryRule("lockedUntil", lockedUntil);

                long streakStart = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("streak_start", 0L);
                // Reading status also seeds the streak. The first call with no stored start writes
                // the current time, so from then on the streak counts from that first query.
                if (streakStart == 0L) {
                    streakStart = System.currentTimeMillis();
                    main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit().putLong("streak_start", streakStart).apply();
                }
                CategoryRule streakStartRule = new CategoryRule("streakStart", streakStart);

                long lastRevoked = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("last_revoked", 0L);
                CategoryRule lastRevokedRule = new CategoryRule("lastRevoked", lastRevoked);

                String privateDns = null;
                // Private DNS names can only be read from API 28 up, so on older versions
                // privateDnsBypass is always false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
                    Network[] networks = cm.getAllNetworks();
                    // The first network whose link properties name a private DNS server wins.
                    // getPrivateDnsServerName is non-null only in strict mode with a configured
                    // hostname, so automatic mode reports no bypass.
                    for (Network network : networks) {
                        LinkProperties props = cm.getLinkProperties(network);
                        String dnsName = props != null ? props.getPrivateDnsServerName() : null;
                        if (dnsName != null) {
                            privateDns = dnsName;
                            break;
                        }
                    }
                }
                // Only whether a server name exists is reported; the name itself is not sent.
                boolean privateDnsActive = privateDns != null;
                CategoryRule privateDnsRule = new CategoryRule("privateDnsBypass", privateDnsActive);

                Boolean alwaysOn = FilterVpnService.alwaysOnEnabled;
                CategoryRule alwaysOnRule = new CategoryRule("alwaysOn", alwaysOn);

                Boolean lockdown = FilterVpnService.lockdownEnabled;
                CategoryRule lockdownRule = new CategoryRule("lockdown", lockdown);

                // This is the day number since the epoch in UTC. For example, 1,700,000,000,000 ms
                // divided by 86,400,000 is 19675 after integer division, so days roll over at
                // midnight UTC, not local midnight.
                int today = (int) (System.currentTimeMillis() / 86400000L);
                int blockedDay = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getInt("blocked_day", -1);
                // blocked_today is trusted only when blocked_day matches today's number. A count
                // left over from an earlier day reads as 0 without being cleared here.
                int blockedTodayVal = blockedDay == today
                        ? main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getInt("blocked_today", 0)
                        : 0;
                CategoryRule blockedTodayRule = new CategoryRule("blockedToday", blockedTodayVal);

                long blockedTotal = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("blocked_total", 0L);
                CategoryRule blockedTotalRule = new CategoryRule("blockedTotal", blockedTotal);

                // AI filtering counts as on when the key was never written, the same default setAi
                // uses for a missing argument.
                boolean aiEnabled = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("ai_enabled", true);
                CategoryRule aiEnabledRule = new CategoryRule("aiEnabled", aiEnabled);

                long aiBlocked = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("ai_blocked", 0L);
                CategoryRule aiBlockedRule = new CategoryRule("aiBlocked", aiBlocked);

                DevicePolicyManager dpm = main.getSystemService(DevicePolicyManager.class);
                ComponentName adminComp = new ComponentName(main, GuardAdmin.class);
                boolean isAdminActive = dpm.isAdminActive(adminComp);
                CategoryRule adminActiveRule = new CategoryRule("adminActive", isAdminActive);

                // This secure setting lists enabled accessibility services as flattened component
                // names separated by colons.
                String enabledSvc = Settings.Secure.getString(
                        main.getContentResolver(), "enabled_accessibility_services");
                boolean guardActive = false;
                if (enabledSvc != null) {
                    ComponentName guardSvc = new ComponentName(main, GuardReceiver.class);
                    List parts = StringUtils.split(enabledSvc, new char[]{':'});
                    Iterator it = parts.iterator();
                    while (it.hasNext()) {
                        String part = (String) it.next();
                        // Each entry is unflattened and compared to the GuardReceiver component.
                        // An entry that cannot be parsed yields null and simply does not match.
                        ComponentName comp = ComponentName.unflattenFromString(part);
                        if (Objects.equals(comp, guardSvc)) {
                            guardActive = true;
                            break;
                        }
                    }
                }
                CategoryRule guardActiveRule = new CategoryRule("guardActive", guardActive);

                boolean guardPending = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("guard_pending", false);
                // guard_pending is consumed here. It reads true at most once per time it is set,
                // because status clears it as soon as it sees it.
                if (guardPending) {
                    main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit().putBoolean("guard_pending", false).apply();
                }
                CategoryRule guardPendingRule = new CategoryRule("guardPending", guardPending);

                boolean guardPresent = false;
                try {
                    ComponentName checkSvc = new ComponentName(main, GuardReceiver.class);
                    // getServiceInfo throws NameNotFoundException when no such service component
                    // is declared, which leaves guardAvailable false.
                    main.getPackageManager().getServiceInfo(checkSvc, 0);
                    guardPresent = true;
                } catch (Exception e) {
                    // ignore
                }
                CategoryRule guardAvailableRule = new CategoryRule("guardAvailable", guardPresent);

                String pEmail = BlockMonitor.getPartnerEmail(main);
                CategoryRule partnerEmailRule = new CategoryRule("partnerEmail", pEmail);

                String pName = BlockMonitor.getPartnerName(main);
                CategoryRule partnerNameRule = new CategoryRule("partnerName", pName);

                Long paidUntil = BlockMonitor.getPaidUntil(main);
                CategoryRule partnerPaidUntilRule = new CategoryRule("partnerPaidUntil", paidUntil);

                String pUser = BlockMonitor.getPartnerUser(main);
                CategoryRule userNameRule = new CategoryRule("userName", pUser);

                Set<String> queue = main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getStringSet("queue", Collections.emptySet());
                // Pending alerts are counted as the size of the stored queue set, and a missing
                // set counts as zero.
                int queueSize = queue.size();
                CategoryRule alertsPendingRule = new CategoryRule("alertsPending", queueSize);

                boolean shieldOn = main.getSharedPreferences("dralalio_shield", Context.MODE_PRIVATE).getBoolean("on", false);
                CategoryRule shieldRule = new CategoryRule("shieldOn", shieldOn);

                AppOpsManager appOps = main.getSystemService(AppOpsManager.class);
                int opMode;
                // From API 29 the check goes through AppOpsCompat.checkOp, while earlier versions
                // call checkOpNoThrow with the usage-stats op string directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    opMode = AppOpsCompat.checkOp(appOps, android.os.Process.myUid(), main.getPackageName());
                } else {
                    opMode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), main.getPackageName());
                }
                // Any mode other than MODE_ALLOWED, including the default or ignored modes,
                // reports usage access as not granted.
                boolean usageGranted = opMode == AppOpsManager.MODE_ALLOWED;
                CategoryRule usageAccessRule = new CategoryRule("shieldUsageAccess", usageGranted);

                boolean overlayGranted = Settings.canDrawOverlays(main);
                CategoryRule overlayRule = new CategoryRule("shieldOverlay", overlayGranted);

                // checkIns is stored under the nudges_on key and defaults to true, the same
                // default setCheckIns applies.
                boolean checkInsOption = main.getSharedPreferences("dralalio_moments", Context.MODE_PRIVATE).getBoolean("nudges_on", true);
                CategoryRule checkInsRule = new CategoryRule("checkIns", checkInsOption);

                boolean tellPartner = main.getSharedPreferences("dralalio_moments", Context.MODE_PRIVATE).getBoolean("tell_partner", false);
                CategoryRule tellPartnerRule = new CategoryRule("tellPartner", tellPartner);

                boolean coachPending = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("coach_pending", false);
                // coach_pending is consumed the same way as guard_pending: it is reported true
                // once and then cleared.
                if (coachPending) {
                    main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit().putBoolean("coach_pending", false).apply();
                }
                CategoryRule coachRule = new CategoryRule("coachPending", coachPending);

                // All 26 rules go into the reply. A new status field needs both a rule above and
                // an entry in this array, or it is silently left out.
                CategoryRule[] rules = new CategoryRule[]{
                        runningRule, lockedUntilRule, streakStartRule, lastRevokedRule,
                        privateDnsRule, alwaysOnRule, lockdownRule, blockedTodayRule,
                        blockedTotalRule, aiEnabledRule, aiBlockedRule, adminActiveRule,
                        guardActiveRule, guardPendingRule, guardAvailableRule, partnerEmailRule,
                        partnerNameRule, partnerPaidUntilRule, userNameRule, alertsPendingRule,
                        shieldRule, usageAccessRule, overlayRule, checkInsRule,
                        tellPartnerRule, coachRule
                };
                reply.success(MapUtils.toMap(rules));
                return;
            }

            case "resetStreak": {
                // The streak restarts at the current time. This is not guarded by the lock.
                main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit()
                        .putLong("streak_start", System.currentTimeMillis()).apply();
                reply.success(null);
                return;
            }

            case "setCheckIns": {
                Boolean on = (Boolean) call.argument("on");
                // A missing argument turns check-ins on.
                boolean flag = on != null ? on.booleanValue() : true;
                main.getSharedPreferences("dralalio_moments", Context.MODE_PRIVATE).edit().putBoolean("nudges_on", flag).apply();
                reply.success(null);
                return;
            }

            case "setTellPartner": {
                Boolean val = (Boolean) call.argument("on");
                // A missing argument means off here, unlike setCheckIns and setAi.
                boolean on = val != null && val.booleanValue();
                // Turning it off is refused while the lock is active
                boolean canSet = on || main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L) <= System.currentTimeMillis();
                if (!canSet) {
                    reply.success(false);
                } else {
                    main.getSharedPreferences("dralalio_moments", Context.MODE_PRIVATE).edit().putBoolean("tell_partner", on).apply();
                    reply.success(true);
                }
                return;
            }

            case "configureAlerts": {
                String url = (String) call.argument("url");
                String token = (String) call.argument("token");
                // Missing values are stored as empty strings and overwrite whatever was stored
                // before.
                String urlStr = url != null ? url : "";
                String tokenStr = token != null ? token : "";
                main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit()
                        .putString("url", urlStr)
                        .putString("token", tokenStr)
                        .apply();
                // The sender is started right after the new endpoint and token are saved.
                BlockMonitor.startAlertSender(main);
                reply.success(null);
                return;
            }

            case "lock": {
                Integer minutesObj = (Integer) call.argument("minutes");
                int minutes = minutesObj != null ? minutesObj.intValue() : 0;
                // For example, 60 minutes gives now + 3,600,000 ms. A missing or zero argument
                // gives now, which never beats an active lock.
                long lockUntil = System.currentTimeMillis() + 60000L * minutes;
                long currentLock = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L);
                // This call can only move the lock end later, never earlier, so a shorter request
                // during an active lock changes nothing.
                if (lockUntil > currentLock) {
                    main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit().putLong("locked_until", lockUntil).apply();
                }
                // The value is read back for the reply, so it is the new end if it moved and the
                // existing end otherwise. apply updates the in-memory preferences at once, so this
                // read sees the write.
                long newVal = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L);
                reply.success(Long.valueOf(newVal));
                return;
            }

            case "stop": {
                // Stopping is refused while the lock is active, and the reply is false then.
                boolean locked = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L) > System.currentTimeMillis();
                boolean stopResult = false;
                if (!locked) {
                    // The service is stopped by delivering an intent carrying its STOP action, so
                    // the running service handles its own shutdown.
                    Intent stopIntent = new Intent(main, FilterVpnService.class);
                    stopIntent.setAction("com.dralalio.STOP");
                    main.startService(stopIntent);
                    stopResult = true;
                }
                if (stopResult) {
                    // This event goes through sendPartnerEvent, not the enqueueEvent path used for
                    // partner changes.
                    monitor.sendPartnerEvent(main, "protection_off");
                }
                reply.success(stopResult);
                return;
            }

            case "setAi": {
                Boolean val = (Boolean) call.argument("on");
                // A missing argument turns AI filtering on.
                boolean on = val != null ? val.booleanValue() : true;
                main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit().putBoolean("ai_enabled", on).apply();
                reply.success(null);
                return;
            }

            case "start": {
                // VpnService.prepare returns null when this app already holds VPN consent, so the
                // filter starts at once and the reply is true.
                Intent prepared = VpnService.prepare(main);
                if (prepared == null) {
                    CollectionUtils.startVpn(main);
                    reply.success(Boolean.TRUE);
                } else {
                    // VPN consent is needed first; the reply is answered from the activity result
                    main.vpnCallback = reply;
                    // Request code 4201 is what identifies this consent result when it comes back
                    // to the activity, and vpnCallback holds the reply until then.
                    main.startActivityForResult(prepared, 4201);
                }
                return;
            }

            case "removePartner": {
                // The same lock rule applies: while locked, the reply is false and the partner
                // stays.
                boolean locked = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L) > System.currentTimeMillis();
                if (!locked) {
                    String existing = BlockMonitor.getPartnerEmail(main);
                    // With no partner stored, the call still succeeds and queues nothing.
                    if (existing == null) {
                        reply.success(true);
                    } else {
                        String pName = BlockMonitor.getPartnerName(main);
                        String pUser = BlockMonitor.getPartnerUser(main);
                        // The event is queued before the keys are removed, while the getters still
                        // return the partner's details.
                        monitor.enqueueEvent(main, "partner_removed", existing, pName, pUser);
                        main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit()
                                .remove("email").remove("name").apply();
                        BlockMonitor.startAlertSender(main);
                        reply.success(true);
                    }
                } else {
                    reply.success(false);
                }
                return;
            }

            case "requestNotifications": {
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
                // get no prompt. Request code 4202 marks the result, and the reply is null in both
                // cases without waiting for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    main.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4202);
                }
                reply.success(null);
                return;
            }

            case "setShield": {
                Boolean val = (Boolean) call.argument("on");
                // A missing argument means off, so an empty call while locked is refused.
                boolean on = val != null && val.booleanValue();
                // Turning it off is refused while the lock is active
                boolean canSet = on || main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L) <= System.currentTimeMillis();
                if (!canSet) {
                    reply.success(false);
                } else {
                    boolean wasOn = main.getSharedPreferences("dralalio_shield", Context.MODE_PRIVATE).getBoolean("on", false);
                    main.getSharedPreferences("dralalio_shield", Context.MODE_PRIVATE).edit().putBoolean("on", on).apply();
                    // shield_off is sent only on a real change from on to off while the enabled
                    // flag is true. Turning off a shield that is already off, or doing so while
                    // enabled is false, sends nothing.
                    if (wasOn && !on && main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getBoolean("enabled", false)) {
                        monitor.sendPartnerEvent(main, "shield_off");
                    }
                    reply.success(true);
                }
                return;
            }

            case "openVpnSettings": {
                // VPN settings are opened by their action string, with no data URI.
                main.openIntent(null, "android.settings.VPN_SETTINGS");
                reply.success(null);
                return;
            }

            case "restoreProgress": {
                // readLongOrZero gives 0 for a missing value. Zero never wins the comparisons
                // below against the usual non-negative stored values, so absent fields leave
                // stored state alone.
                long streakRestored = MainActivity.readLongOrZero(call, "streakStart");
                long blockedTotalRestored = MainActivity.readLongOrZero(call, "blockedTotal");
                long aiBlockedRestored = MainActivity.readLongOrZero(call, "aiBlocked");
                long lockedRestored = MainActivity.readLongOrZero(call, "lockedUntil");

                // Only moves values in the direction that keeps the stronger state
                SharedPreferences.Editor edit = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit();
                // The streak start only moves earlier. With 5,000 stored, a restored 3,000 is
                // written, while a restored 7,000 leaves 5,000 in place.
                if (1L <= streakRestored) {
                    long currentStreak = main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("streak_start", 0L);
                    // With no stored start, the current time is first written through its own
                    // editor. The batch editor applies later, so an earlier restored start still
                    // replaces it.
                    if (currentStreak == 0L) {
                        currentStreak = System.currentTimeMillis();
                        main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).edit().putLong("streak_start", currentStreak).apply();
                    }
                    if (streakRestored < currentStreak) {
                        edit.putLong("streak_start", streakRestored);
                    }
                }
                // Counters only go up: a restored total is written only when it exceeds the stored
                // one.
                if (blockedTotalRestored > main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("blocked_total", 0L)) {
                    edit.putLong("blocked_total", blockedTotalRestored);
                }
                if (aiBlockedRestored > main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("ai_blocked", 0L)) {
                    edit.putLong("ai_blocked", aiBlockedRestored);
                }
                // The lock end only moves later, so a restore can extend a lock but never end one.
                if (lockedRestored > main.getSharedPreferences("dralalio", Context.MODE_PRIVATE).getLong("locked_until", 0L)) {
                    edit.putLong("locked_until", lockedRestored);
                }
                // A single apply commits every value chosen above together.
                edit.apply();

                String argPartnerEmail = (String) call.argument("partnerEmail");
                if (argPartnerEmail == null) {
                    argPartnerEmail = "";
                }
                String argPartnerName = (String) call.argument("partnerName");
                if (argPartnerName == null) {
                    argPartnerName = "";
                }
                String argUserName = (String) call.argument("userName");
                if (argUserName == null) {
                    argUserName = "";
                }

                // A partner from the backup is adopted only when its email is not blank and no
                // partner email is stored. An existing partner is never replaced, and no partner
                // events are queued here.
                if (!StringUtils.isBlank(argPartnerEmail)
                        && main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getString("email", null) == null) {
                    main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit()
                            .putString("email", argPartnerEmail.trim())
                            .putString("name", argPartnerName.trim())
                            .putString("user", argUserName.trim())
                            .apply();
                }
                long paidUntilRestored = MainActivity.readLongOrZero(call, "partnerPaidUntil");
                long existingPaid = main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getLong("paid_until", 0L);
                // The pass end only moves later, as with the other restored values.
                if (paidUntilRestored > existingPaid) {
                    main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit().putLong("paid_until", paidUntilRestored).apply();
                }
                reply.success(null);
                return;
            }

            case "extendPartnerPass": {
                Integer daysObj = (Integer) call.argument("days");
                int days = daysObj != null ? daysObj.intValue() : 0;
                long paidUntil = main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getLong("paid_until", 0L);
                // An existing partner with no pass starts from now plus 2,592,000,000 ms, which is
                // 30 × 86,400,000, so 30 days. Without a partner, the pass is extended from now.
                if (paidUntil == 0L) {
                    String partnerEmail = main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).getString("email", null);
                    if (partnerEmail != null) {
                        // An existing partner without a pass starts with 30 days
                        long newPaid = System.currentTimeMillis() + 2592000000L;
                        main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit().putLong("paid_until", newPaid).apply();
                        paidUntil = newPaid;
                    }
                }
                // Extending from the later of the stored end and now means an expired pass
                // restarts from the present. For example, a partner with no pass and days 7 ends
                // 30 + 7 = 37 days from now, while with no partner, days 7 ends 7 days from now.
                long base = Math.max(paidUntil, System.currentTimeMillis());
                // days is widened to long before the multiplication, so large day counts do not
                // overflow an int.
                long finalPaid = base + days * 86400000L;
                // Every extension also writes ended_sent as false, in the same edit as the new end
                // time.
                main.getSharedPreferences("dralalio_partner", Context.MODE_PRIVATE).edit()
                        .putLong("paid_until", finalPaid)
                        .putBoolean("ended_sent", false)
                        .apply();
                Long finalPaidLong = Long.valueOf(finalPaid);
                // The reply is the new pass end in epoch milliseconds.
                reply.success(finalPaidLong);
                return;
            }

            default: {
                reply.notImplemented();
                return;
            }
        }
    }
}
