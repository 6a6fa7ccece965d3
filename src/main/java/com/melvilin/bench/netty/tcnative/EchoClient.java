/*
 * Performs a single TLS echo round trip against localhost and logs the reply along with the
 * negotiated protocol. The OpenSSL-backed client context carries its own certificate and key,
 * since EchoServer requires client authentication. The inbound handler passes either the reply or
 * any pipeline error to a shared future, and the main thread blocks on that future. The event loop
 * group is shut down on every exit path.
 */
package com.melvilin.bench.netty.tcnative;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.ssl.SslProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TLS echo client over OpenSSL; args as for EchoServer. Sends one text to localhost, logs the echo
 * and closes.
 */
public class EchoClient {
    private static final Logger log = LoggerFactory.getLogger(EchoClient.class);

    public static void main(String[] args) throws Exception {
        SslContext sslContext = SslContextBuilder.forClient().sslProvider(SslProvider.OPENSSL)
                .keyManager(new File(args[1]), new File(args[2])).trustManager(new File(args[3]))
                .protocols(args[4].split(",")).build();
        // Only the first complete() call takes effect, so the first chunk read becomes the reply.
        CompletableFuture<String> reply = new CompletableFuture<>();
        EventLoopGroup group = new NioEventLoopGroup();
        try {
            Channel channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(sslContext.newHandler(ch.alloc()), new SimpleChannelInboundHandler<ByteBuf>() {
                                @Override
                                protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
                                    // SimpleChannelInboundHandler releases the buffer after this
                                    // method returns, so it is decoded into a String here while
                                    // still valid.
                                    reply.complete(msg.toString(StandardCharsets.UTF_8));
                                }

                                @Override
                                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                    // Failing the future makes reply.get() throw with the pipeline
                                    // error rather than keep waiting for a reply.
                                    reply.completeExceptionally(cause);
                                }
                            });
                        }
                    }).connect("localhost", Integer.parseInt(args[0])).sync().channel();
            SslHandler sslHandler = channel.pipeline().get(SslHandler.class);
            // Waiting for the handshake lets getProtocol() below report the negotiated version. A
            // failed handshake, such as a TLSv1.2-only client against a TLSv1.3-only server, is
            // rethrown at this call.
            sslHandler.handshakeFuture().sync();
            channel.writeAndFlush(Unpooled.copiedBuffer("hello tcnative", StandardCharsets.UTF_8));
            log.info("EchoClient got '{}' over {}", reply.get(), sslHandler.engine().getSession().getProtocol());
            channel.close().sync();
        } finally {
            group.shutdownGracefully();
        }
    }
}
