// Stand-in for the UMP SDK's ConsentRequestParameters: the stand-in reads no parameter.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
