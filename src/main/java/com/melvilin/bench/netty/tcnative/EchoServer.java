/*
 * Starts an OpenSSL-backed TLS echo server that requires each client to present a certificate
 * trusted by the CA file. It binds to the given port and returns once bound. Every accepted
 * channel gets its own SSL handler, followed by a handler that writes each decrypted message
 * straight back to the same connection.
 */
package com.melvilin.bench.netty.tcnative;

import java.io.File;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;
import io.netty.util.concurrent.DefaultThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TLS echo server over OpenSSL; args: port, cert, key, CA, comma-separated protocols. It keeps
 * running after main returns.
 */
public class EchoServer {
    private static final Logger log = LoggerFactory.getLogger(EchoServer.class);

    public static void main(String[] args) throws Exception {
        SslContext sslContext = SslContextBuilder.forServer(new File(args[1]), new File(args[2]))
                .sslProvider(SslProvider.OPENSSL).trustManager(new File(args[3]))
                .clientAuth(ClientAuth.REQUIRE).protocols(args[4].split(",")).build();
        // Daemon threads, so that `exit` still ends the shell.
        new ServerBootstrap().group(new NioEventLoopGroup(0, new DefaultThreadFactory("echo-server", true)))
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(sslContext.newHandler(ch.alloc()), new ChannelInboundHandlerAdapter() {
                            @Override
                            public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                // writeAndFlush takes over the received buffer and releases it
                                // after writing, so no release is needed here.
                                ctx.writeAndFlush(msg);
                            }
                        });
                    }
                }).bind(Integer.parseInt(args[0])).sync();
        log.info("EchoServer listening on port {}", args[0]);
    }
}
