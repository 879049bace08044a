package unnamed;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/** Reaches the WebView provider's support-library interfaces. */
public interface WebViewFactory {
  StaticsBoundaryInterface getStatics();

  WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();

  /** The names of the provider's supported features. */
  String[] getNames();
}
