package com.zalvabex.mobilesafaty.mobilesafety.request;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's SSL sockets with TLS 1.1 and 1.2 switched on, which older Android versions
 * support but leave off.
 */
public class TLSSocketFactory extends SSLSocketFactory {
    private static final String[] PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory mDelegate;

    public TLSSocketFactory() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
        mDelegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket pSocket, String pHost, int pPort, boolean pAutoClose) throws IOException {
        return enableTLS(mDelegate.createSocket(pSocket, pHost, pPort, pAutoClose));
    }

    @Override
    public Socket createSocket(String pHost, int pPort) throws IOException {
        return enableTLS(mDelegate.createSocket(pHost, pPort));
    }

    @Override
    public Socket createSocket(String pHost, int pPort, InetAddress pLocalHost, int pLocalPort) throws IOException {
        return enableTLS(mDelegate.createSocket(pHost, pPort, pLocalHost, pLocalPort));
    }

    @Override
    public Socket createSocket(InetAddress pHost, int pPort) throws IOException {
        return enableTLS(mDelegate.createSocket(pHost, pPort));
    }

    @Override
    public Socket createSocket(InetAddress pAddress, int pPort, InetAddress pLocalAddress, int pLocalPort) throws IOException {
        return enableTLS(mDelegate.createSocket(pAddress, pPort, pLocalAddress, pLocalPort));
    }

    private Socket enableTLS(Socket pSocket) {
        if (pSocket instanceof SSLSocket) {
            ((SSLSocket) pSocket).setEnabledProtocols(PROTOCOLS);
        }
        return pSocket;
    }
}
