// Stand-in for the identity server's access-control annotations; args are 1-based positions of the
// arguments naming the org (a ZOID or an AtomURI); without them the first argument is used.
package com.adventnet.iam;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class AccessControlMetaData {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface orgmembercustom {
        int[] args() default {};
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface orgadmincustom {
        int[] args() default {};
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface usercustom {
        int[] args() default {};
    }
}
