package jp.selvedex.mbg.avh.caravassist.Model;

/**
 * Item of CommonCmdSportsModel.sports
 */
public class SportsModel {
}
