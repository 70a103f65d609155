/*
 * Integer error codes: network codes in the 10000 range, and a local code.
 */
package unnamed;

public interface ErrorCodes {
  int CODE_NO_NETWORK = 10000;
  int CODE_TIMEOUT = 10009;
  int CODE_SERVER_ERROR = 10010;

  int CODE_LOCAL_ERROR = 20000;
}
