// Stand-in for the Acp permission helper (not served by Maven Central): the outcome of a request.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
    void onGranted();

    void onDenied(List<String> permissions);
}
