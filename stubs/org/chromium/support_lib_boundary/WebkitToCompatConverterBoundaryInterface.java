// Stand-in for the WebView support library's boundary interface (not served); no members are called.
package org.chromium.support_lib_boundary;

public interface WebkitToCompatConverterBoundaryInterface {
}
