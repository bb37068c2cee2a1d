/*
 * Maps each MediaType ordinal to a case number: NO_MEDIA to 1, VIDEO to 2 and IMAGE to 3;
 * unassigned slots stay 0.
 */
package com.fenvenix.moment2.modules.createpost;

public final class MediaTypeSwitchMap {
    public static final int[] $SwitchMap$com$moment$moment2$modules$createpost$MediaType = new int[MediaType.values().length];

    static {
        $SwitchMap$com$moment$moment2$modules$createpost$MediaType[MediaType.NO_MEDIA.ordinal()] = 1;
        $SwitchMap$com$moment$moment2$modules$createpost$MediaType[MediaType.VIDEO.ordinal()] = 2;
        $SwitchMap$com$moment$moment2$modules$createpost$MediaType[MediaType.IMAGE.ordinal()] = 3;
    }
}
