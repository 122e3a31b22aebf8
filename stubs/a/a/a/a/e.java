/*
 * Stand-in for the crash-reporting framework's start call, as the app names it (obfuscated
 * a.a.a.a.e.a(Context, kit)). There is no report server here: it keeps the kits it was
 * started with.
 */
package a.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class e {

    /** The kits started so far. */
    public static final List<Object> kits = new ArrayList<>();

    public static synchronized void a(Context context, com.a.a.a_2 kit) {
        kits.add(kit);
    }
}
