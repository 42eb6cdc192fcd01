package stub.server;

import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.TextFormat;
import com.jaltano.nativecrashcatching.protobuf.JaltanoProtoFile;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import prj.iyinghun.platform.sdk.statistics.BnStatisticsProto;
import prj.iyinghun.platform.sdk.statistics.StatisticsProto;

/**
 * Part of the platform server stand-in (see PlatformServer): statistics and crash collection (/fxa1/*, /bna1/*).
 * Each report is a GET whose whole query is a Base64 protobuf message. The server records it (see
 * PlatformServer.requests), decodes it as its path's message, prints it as "[server] path message"
 * and answers {"ret":0}, or {"ret":1} when it does not decode. Online time (/fxa1/dur) can be made
 * to fail, so that the SDK keeps the report and resends it.
 */
public final class ReportEndpoints {

    private static final Map<String, Parser<? extends MessageOrBuilder>> MESSAGES = new LinkedHashMap<>();

    static {
        MESSAGES.put("/fxa1/start", StatisticsProto.StartRequest.parser());
        MESSAGES.put("/fxa1/enter", StatisticsProto.EnterRequest.parser());
        MESSAGES.put("/fxa1/role", StatisticsProto.RoleRequest.parser());
        MESSAGES.put("/fxa1/game", StatisticsProto.GameRequest.parser());
        MESSAGES.put("/fxa1/roleup", StatisticsProto.RoleUpdateRequest.parser());
        MESSAGES.put("/fxa1/gold", StatisticsProto.ConsumeRequest.parser());
        MESSAGES.put("/fxa1/task", StatisticsProto.TaskRequest.parser());
        MESSAGES.put("/fxa1/dur", StatisticsProto.OnlineTimeRequest.parser());
        MESSAGES.put("/bna1/xiadan", BnStatisticsProto.XiaoDanRequest.parser());
        MESSAGES.put("/bna1/period", BnStatisticsProto.PeriodRequest.parser());
        MESSAGES.put("/bna1/err", JaltanoProtoFile.SDK3PushlogErr.parser());
    }

    private static volatile boolean onlineTimeFails;

    static void register(PlatformServer server) {
        for (String path : MESSAGES.keySet()) {
            server.on(path, ReportEndpoints::answer);
        }
        // The YouYi statistics service, where LocalServerApp points YouYiSDK's report address.
        server.on("/youyi", request -> PlatformServer.Reply.json("{\"ret\":0,\"msg\":\"ok\"}"));
    }

    /** From now on /fxa1/dur answers HTTP 500 (true), or is accepted again (false). */
    public static void failOnlineTime(boolean fail) {
        onlineTimeFails = fail;
    }

    private static PlatformServer.Reply answer(PlatformServer.Request request) {
        if (onlineTimeFails && request.path.equals("/fxa1/dur")) {
            return PlatformServer.Reply.status(500);
        }
        try {
            byte[] data = Base64.getDecoder().decode(request.query);
            MessageOrBuilder message = MESSAGES.get(request.path).parseFrom(data);
            System.out.println("[server] " + request.path + " " + TextFormat.printer().escapingNonAscii(false).shortDebugString(message));
            return PlatformServer.Reply.json("{\"ret\":0,\"msg\":\"ok\"}");
        } catch (Exception e) {
            return PlatformServer.Reply.json("{\"ret\":1,\"msg\":\"bad report\"}");
        }
    }
}
