/*
 * Caps the number of open server connections and tracks each accepted one in a map keyed by its
 * local and remote address. When a connection goes active it is either admitted and recorded or
 * closed at once, and when it goes inactive its entry is removed. close() closes every tracked
 * channel.
 */
package cn.valbetor.edsp.midware.rpc.rt.transport.server.netty;

import cn.valbetor.edsp.component.rpc.common.util.LogUtils;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;

/**
 * Marked sharable so one instance can sit in every connection's pipeline, letting a single map
 * count connections across all of them.
 */
@ChannelHandler.Sharable
public class NettyServerChannelManager extends ChannelInboundHandlerAdapter {

    private static final Logger sysLog = LogUtils.getSysLogger();
    /**
     * Keys have the form "localIp:port-remoteIp:port". Two channels with the same key share one
     * entry, and the later one overwrites the earlier.
     */
    private ConcurrentMap<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
    /**
     * With a value of zero or less, every connection is rejected.
     */
    private int maxChannel;

    public NettyServerChannelManager(int maxChannel){
        this.maxChannel = maxChannel;
    }

    /**
     * Returns the live map rather than a copy, so callers that change it also change the count
     * checked against maxChannel.
     */
    public Map<String,Channel> getChannels(){
        return channels;
    }
    @Override
    public synchronized void channelActive(ChannelHandlerContext ctx) throws Exception {
        long start = System.currentTimeMillis();
        Channel channel = ctx.channel();
        // Both casts assume socket addresses. Any other address type throws ClassCastException.
        String channelKey = getChannelKey((InetSocketAddress)channel.localAddress(),
                (InetSocketAddress)channel.remoteAddress());
        // A rejected connection is closed and not propagated further. Later handlers never see it
        // as active. Synchronized, so that connections going active at once cannot all pass the check.
        if(channels.size() >= maxChannel){
            sysLog.error("server channels had been full ["+maxChannel+"]");
            channel.close();
        }else{
            channels.put(channelKey, channel);
            ctx.fireChannelActive();
        }
        sysLog.debug("NettyServerChannelManager channelActive "+ (System.currentTimeMillis() - start)+"ms");
    }
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        long start = System.currentTimeMillis();
        Channel channel = ctx.channel();
        String channelKey = getChannelKey((InetSocketAddress)channel.localAddress(),
                (InetSocketAddress)channel.remoteAddress());
        // The key is rebuilt exactly as in channelActive, so the entry put there is the one found.
        channels.remove(channelKey);
        ctx.fireChannelInactive();
        sysLog.debug("NettyServerChannelManager channelInactive "+ (System.currentTimeMillis() - start)+"ms");
    }

    /**
     * Exceptions are swallowed per channel, so one failing close does not stop the rest. The map's
     * iterator tolerates entries being removed while the loop runs.
     */
    public void close(){
        Channel channel = null;
        for(Map.Entry<String,Channel> entry : channels.entrySet()){
            try{
                channel = entry.getValue();
                if(null != channel){
                    channel.close();
                }
            }catch(Exception e){
            }
        }
    }

    private String getChannelKey(InetSocketAddress local,InetSocketAddress remote){
        StringBuffer key = new StringBuffer("");
        if(null != local && null != local.getAddress()){
            key.append(local.getAddress().getHostAddress()).append(":").append(local.getPort()).append("-");
        }else{
            key.append("null-");
        }

        if(null != remote && null != remote.getAddress()){
            key.append(remote.getAddress().getHostAddress()).append(":").append(remote.getPort());
        }else{
            key.append("null");
        }

        return key.toString();

    }
}
