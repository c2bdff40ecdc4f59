package jp.selvedex.mbg.avh.caravassist.Model;

/**
 * The models sold in a region (HuTargetSelectDialog keeps a list of them; the list is not filled yet).
 */
public class CarTargetModelsModel {
}
