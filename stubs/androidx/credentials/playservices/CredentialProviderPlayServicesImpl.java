// Stand-in for the Play services credential provider (a sign-in service, not rebuilt): hands each result to the waiting holder.
package androidx.credentials.playservices;

import unnamed.CallbackHolder;
import unnamed.RequestHolder;
import unnamed.ResponseHolder;

public final class CredentialProviderPlayServicesImpl {
    public static void $r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc(RequestHolder holder, Object result) {
        holder.complete(result);
    }

    public static void $r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8(CallbackHolder holder, Object result) {
        holder.complete(result);
    }

    public static void $r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y(ResponseHolder holder, Object result) {
        holder.complete(result);
    }
}
