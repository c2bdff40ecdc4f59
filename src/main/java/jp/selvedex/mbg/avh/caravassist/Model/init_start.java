/*
 * First command of the initialization sequence, at step 1-1 and position 1. After it runs it
 * chains a protocol version verify request fixed at version 1.0.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

@SuppressWarnings("all")
public class init_start extends CommonCmdBaseModel {
    public init_start(){
        setCommand("init_start_reply");
        setShouldAppearStep("1-1");
    }

    @Override
    public CommonCmdBaseModel sendNextComd() {
        // A reply object is reused as the outgoing message by setting its command to the request
        // name.
        init_protocol_version_verify_reply reply=new init_protocol_version_verify_reply();
        reply.setCommand("init_protocol_version_verify_request");
        reply.setVersion("1.0");
        return reply;
    }

    @Override
    public boolean canCommandExcute() {
        return true;
    }

    @Override
    public boolean judgeFirstCmd() {
        return true;
    }

    @Override
    public int currentSequencePosition() {
        return 1;
    }
}
