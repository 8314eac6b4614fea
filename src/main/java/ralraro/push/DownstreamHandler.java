/*
 * The whole parsed QmfDownstream is passed, header fields and business buffer together.
 */
package ralraro.push;

import QMF_PROTOCAL.QmfDownstream;

/**
 * Takes a downstream push frame; true when it was handled.
 */
public interface DownstreamHandler {
    boolean handleDownstream(QmfDownstream downstream);
}
