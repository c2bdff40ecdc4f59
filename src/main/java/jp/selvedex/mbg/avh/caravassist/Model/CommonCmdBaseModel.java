/*
 * Carries the fields every synchronized command shares: command, reason and a result flag that
 * starts true. currentStep, shouldAppearStep and ignorePropertyList are marked serialize = false,
 * so fastjson keeps them out of the output. judgeCmdSequence decides whether this command may
 * appear at the current step. The remaining methods are no-op or constant defaults meant for
 * subclasses to override. The two subclasses shown here inherit all of them unchanged.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.JsonMsg;

/**
 * @comment 所有需要和前台同步显示的模块的指令的共同部分（含状态同步）
 * */
public class CommonCmdBaseModel {

    private String command;
    private String reason;
    @JSONField(serialize = false)
    private List<String> ignorePropertyList = new ArrayList<>();
    @JSONField(serialize = false)
    private String currentStep = "";
    @JSONField(serialize = false)
    private String shouldAppearStep="";
    private Boolean result = true;

    public String getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(String currentStep) {
        this.currentStep = currentStep;
    }

    public String getShouldAppearStep() {
        return shouldAppearStep;
    }

    public void setShouldAppearStep(String shouldAppearStep) {
        this.shouldAppearStep = shouldAppearStep;
    }

    public List<String> getIgnorePropertyList() {
        return ignorePropertyList;
    }

    public void setIgnorePropertyList(List<String> ignorePropertyList) {
        this.ignorePropertyList = ignorePropertyList;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The check is a plain substring test, not a list lookup: with shouldAppearStep "step1,step2",
     * currentStep "step2" passes, and so does "step" or "tep1". Both strings must be non-null.
     */
    public boolean judgeCmdSequence() {
        if (shouldAppearStep.contains(currentStep)) {
            return true;
        }
        return false;
    }

    /**
     * Reads one static flag on JsonMsg, so every instance gives the same answer and a change there
     * affects all commands at once.
     */
    public boolean canCommandExcute() {
        return JsonMsg.canSequenceExcute;
    }

    /**
     * The defaults are: no query, no save, position 0, never first, never last, always send, and
     * no next command (null).
     */
    public void queryData() {

    }

    public void saveData() {

    }

    public int currentSequencePosition() {
        return 0;
    }

    public boolean judgeFirstCmd() {
        return false;
    }

    public boolean judgeLastCmd() {
        return false;
    }

    public boolean judgeNeedSend() {
        return true;
    }

    public CommonCmdBaseModel sendNextComd() {
        return null;
    }

    @Override
    public String toString() {
        return "CommonCmdBase [command=" + command + ", result=" + result + "reason=" + reason + "]";
    }
}
