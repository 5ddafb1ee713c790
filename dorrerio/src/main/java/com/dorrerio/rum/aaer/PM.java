package com.dorrerio.rum.aaer;

/**
 * Event name according to PM id.
 */
enum PM {
  /**
   * Declaration order fixes each constant's ordinal, so reordering or inserting changes ordinal
   * lookups.
   */
  UNLOAD, REDIRECTION, CACHELOOKUP, DNS, TCP, SSL, WAIT, DOWNLOAD, DOM_INTERACTIVE, DOM_CONTENT_LOADED, ONLOAD, PERCIEVED_RENDER_TIME
}
