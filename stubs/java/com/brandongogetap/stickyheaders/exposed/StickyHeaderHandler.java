// Stand-in for StickyHeaderHandler (com.brandongogetap:stickyheaders): gives the layout manager the adapter's rows.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
