// Stand-in for a Flutter platform-plugin class (the engine is not served): keeps the flag h sets.
package io.flutter.plugin.platform;

public class c {
    public boolean flag;

    public void h(boolean flag) {
        this.flag = flag;
    }
}
