// Stand-in for kotlin's Continuation (kotlin-stdlib is not on the class path); no members are called.
package kotlin.coroutines;

public interface Continuation {
}
