package jp.selvedex.mbg.avh.caravassist.Model;

/**
 * Conference table read from assets/sportsConference.json
 */
public class ConferenceModel {
}
