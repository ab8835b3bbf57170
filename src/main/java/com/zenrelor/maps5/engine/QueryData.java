/*
 * Holds a status code with total and downloaded byte counts, all set by the constructor.
 */
package com.zenrelor.maps5.engine;

class QueryData {
  int status;
  long totalbytesDownload;
  long currentbytesDownloaded;

  QueryData(int istatus, long itotalbytesDownload, long icurrentbytesDownloaded) {
    status = istatus;
    totalbytesDownload = itotalbytesDownload;
    currentbytesDownloaded = icurrentbytesDownloaded;
  }
}
