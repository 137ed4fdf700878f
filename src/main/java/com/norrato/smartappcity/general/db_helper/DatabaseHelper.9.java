package com.norrato.smartappcity.general.db_helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventNotification;
import com.norrato.smartappcity.image_recognition.models.ImageRecognition;
import com.norrato.smartappcity.objects_3d.models.Object3D;
import com.norrato.smartappcity.polls.models.Poll;
import com.norrato.smartappcity.polls.models.PollAnswer;
import com.norrato.smartappcity.polls.models.PollQuestion;
import com.norrato.smartappcity.polls.models.PollQuestionType;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodProcessionRelation;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.virtual_visits.models.VirtualVisit;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access methods for processions, brotherhoods, events, polls, image recognition,
 * 3D objects and virtual visits, each delegating to its table helper with
 * a writable or readable database and retrying the call once on failure.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Only the poll reads getPolls, getPollByApplicationMenuEntry and getPollForDetail pass this
     * on; no other method reads it.
     */
    private Context context;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overridden to do nothing, so a caller's close() leaves the cached database open and later
     * get*Database() calls reuse it instead of reopening.
     */
    @Override
    public void close() {

    }

    /**
     * Every method follows the same retry pattern. The first attempt's exception is dropped
     * without logging. The retry sits outside any try, so a second failure reaches the caller. The
     * database is fetched again for the retry, so a failure while opening it also gets a second
     * attempt. The first getWritableDatabase() call may create or upgrade the file, so it can
     * block.
     */
    public void deleteProcessions(List<String> processionIds) {
        try {
            DB_BrotherhoodAndProcession.deleteProcessions(processionIds, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteProcessions(processionIds, this.getWritableDatabase());
        }
    }

    /**
     * If both attempts fail this throws rather than answering false, so callers can't treat an
     * exception-free false as "not stored" without catching.
     */
    public boolean existeProcession(String id) {
        try {
            return DB_BrotherhoodAndProcession.existeProcession(id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.existeProcession(id, this.getReadableDatabase());
        }
    }

    /**
     * The flag and language go to the table helper unchanged; no filtering or sorting happens at
     * this level.
     */
    public ArrayList<Procession> getProcessions(boolean currentProcession, String lang) {
        try {
            return DB_BrotherhoodAndProcession.getProcessions(currentProcession, lang, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getProcessions(currentProcession, lang, this.getReadableDatabase());
        }
    }

    public Procession getProcessionById(String processionId) {
        try {
            return DB_BrotherhoodAndProcession.getProcessionById(processionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getProcessionById(processionId, this.getReadableDatabase());
        }
    }

    public String getProcessionOrganizers(String processionId) {
        try {
            return DB_BrotherhoodAndProcession.getProcessionOrganizers(processionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getProcessionOrganizers(processionId, this.getReadableDatabase());
        }
    }

    /**
     * A count that fails twice throws instead of returning 0, so callers that use it to decide
     * whether to reload data must handle the exception.
     */
    public int getProcessionSize(boolean currentProcession) {
        try {
            return DB_BrotherhoodAndProcession.getProcessionSize(currentProcession, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getProcessionSize(currentProcession, this.getReadableDatabase());
        }
    }



    /**
     * The retry resubmits the whole list. Any relations written before the first failure are sent
     * again, so the table helper must accept the same relation twice.
     */
    public void addBrotherHoodProcession(ArrayList<BrotherhoodProcessionRelation> bpList) {
        try {
            DB_BrotherhoodAndProcession.addBrotherHoodProcession(bpList, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.addBrotherHoodProcession(bpList, this.getWritableDatabase());
        }
    }

    /**
     * The id is a brotherhood id. This removes that brotherhood's procession relations, not the
     * processions themselves.
     */
    public void deleteBrotherHoodProcessions(String brotherhoodId) {
        try {
            DB_BrotherhoodAndProcession.deleteBrotherHoodProcessions(brotherhoodId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteBrotherHoodProcessions(brotherhoodId, this.getWritableDatabase());
        }
    }

    /**
     * Processions are reached through the brotherhood's id, so they come from the relation rows
     * stored by addBrotherHoodProcession.
     */
    public ArrayList<Procession> getBrotherhoodProcessions(String brotherHoodId) {
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoodProcessions(brotherHoodId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getBrotherhoodProcessions(brotherHoodId, this.getReadableDatabase());
        }
    }

    /**
     * Single-item form of addBrotherhoods. A retried insert sends the same brotherhood again, so a
     * duplicate id must be handled below.
     */
    public void addBrotherhood(Brotherhood brotherHood) {
        try {
            DB_BrotherhoodAndProcession.addBrotherhood(brotherHood, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.addBrotherhood(brotherHood, this.getWritableDatabase());
        }
    }

    /**
     * Like the other batch writes, a failure part way through makes the retry start again from the
     * first element.
     */
    public void addBrotherhoods(ArrayList<Brotherhood> brotherHoods) {
        try {
            DB_BrotherhoodAndProcession.addBrotherhoods(brotherHoods, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.addBrotherhoods(brotherHoods, this.getWritableDatabase());
        }
    }

    public void updateBrotherhood(Brotherhood b) {
        try {
            DB_BrotherhoodAndProcession.updateBrotherhood(b, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.updateBrotherhood(b, this.getWritableDatabase());
        }
    }

    /**
     * Overloaded with the List form below. A bare null argument won't compile without a cast to
     * String or List.
     */
    public void deleteBrotherhood(String id) {
        try {
            DB_BrotherhoodAndProcession.deleteBrotherhood(id, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteBrotherhood(id, this.getWritableDatabase());
        }
    }

    /**
     * Takes one brotherhood id and goes through the writable database like the other deletes.
     */
    public void deleteVariousBrotherhood(String brotherhoodId) {
        try {
            DB_BrotherhoodAndProcession.deleteVariousBrotherhood(brotherhoodId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteVariousBrotherhood(brotherhoodId, this.getWritableDatabase());
        }
    }

    /**
     * The list is passed through as given. Duplicate ids or an empty list are left to the table
     * helper.
     */
    public void deleteBrotherhood(List<String> brotherhoodIds) {
        try {
            DB_BrotherhoodAndProcession.deleteBrotherhood(brotherhoodIds, this.getWritableDatabase());
        } catch (Exception e) {
            DB_BrotherhoodAndProcession.deleteBrotherhood(brotherhoodIds, this.getWritableDatabase());
        }
    }

    public boolean existeBrotherhood(String id) {
        try {
            return DB_BrotherhoodAndProcession.existeBrotherhood(id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.existeBrotherhood(id, this.getReadableDatabase());
        }
    }

    public ArrayList<Brotherhood> getBrotherhoods(String lang) {
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoods(lang, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getBrotherhoods(lang, this.getReadableDatabase());
        }
    }

    public Brotherhood getBrotherhoodById(String id) {
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoodById(id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getBrotherhoodById(id, this.getReadableDatabase());
        }
    }

    /**
     * Counts brotherhoods for every language, because no language argument is taken here, unlike
     * getBrotherhoods.
     */
    public int getBrotherhoodSize() {
        try {
            return DB_BrotherhoodAndProcession.getBrotherhoodSize(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_BrotherhoodAndProcession.getBrotherhoodSize(this.getReadableDatabase());
        }
    }

    /**
     * Both the numeric timestamp and the date string are stored. getEventNotification looks up by
     * event id plus this same date string, so both calls need the string in one format.
     */
    public void addEventNotification(Event currentEvent, long notification_timestamp, String notificationDate) {
        try {
            DB_Event.addEventNotification(currentEvent, notification_timestamp, notificationDate, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Event.addEventNotification(currentEvent, notification_timestamp, notificationDate, this.getWritableDatabase());
        }
    }

    public ArrayList<EventNotification> getEventNotifications() {
        try {
            return DB_Event.getEventNotifications(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Event.getEventNotifications(this.getReadableDatabase());
        }
    }

    /**
     * Lookup takes the event id and the notification date together, matching what
     * addEventNotification was given.
     */
    public EventNotification getEventNotification(String eventId, String notificationDate) {
        try {
            return DB_Event.getEventNotification(eventId, notificationDate, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Event.getEventNotification(eventId, notificationDate, this.getReadableDatabase());
        }
    }

    /**
     * Single-poll form of addPolls. A retried insert repeats the same poll.
     */
    public void addPoll(Poll poll) {
        try {
            DB_Poll.addPoll(poll, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPoll(poll, this.getWritableDatabase());
        }
    }

    public void addPolls(ArrayList<Poll> polls) {
        try {
            DB_Poll.addPolls(polls, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPolls(polls, this.getWritableDatabase());
        }
    }

    public void updatePoll(Poll poll) {
        try {
            DB_Poll.updatePoll(poll, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.updatePoll(poll, this.getWritableDatabase());
        }
    }

    /**
     * The argument is the poll's id string, not a Poll object.
     */
    public void deletePoll(String poll) {
        try {
            DB_Poll.deletePoll(poll, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePoll(poll, this.getWritableDatabase());
        }
    }

    /**
     * The list goes straight to the bulk poll delete. Its entries must therefore be poll ids,
     * whatever the parameter is called.
     */
    public void deletePolls(List<String> pollQuestions) {
        try {
            DB_Poll.deletePolls(pollQuestions, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePolls(pollQuestions, this.getWritableDatabase());
        }
    }

    public boolean existePoll(String pollId) {
        try {
            return DB_Poll.existePoll(pollId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.existePoll(pollId, this.getReadableDatabase());
        }
    }

    /**
     * Needs the stored context as well as the language, unlike getPollById, which reads by id
     * alone.
     */
    public ArrayList<Poll> getPolls(String idioma) {
        try {
            return DB_Poll.getPolls(idioma, this.context, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPolls(idioma, this.context, this.getReadableDatabase());
        }
    }

    public Poll getPollById(String pollId) {
        try {
            return DB_Poll.getPollById(pollId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollById(pollId, this.getReadableDatabase());
        }
    }

    /**
     * Chooses a poll by language using the stored context. Which poll counts as the menu entry is
     * decided by the table helper.
     */
    public Poll getPollByApplicationMenuEntry(String idioma) {
        try {
            return DB_Poll.getPollByApplicationMenuEntry(this.context, idioma, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollByApplicationMenuEntry(this.context, idioma, this.getReadableDatabase());
        }
    }

    public Poll getPollForDetail(String idioma) {
        try {
            return DB_Poll.getPollForDetail(this.context, idioma, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollForDetail(this.context, idioma, this.getReadableDatabase());
        }
    }

    /**
     * Counts polls across all languages, unlike getPolls, which is filtered by language.
     */
    public int getPollsSize() {
        try {
            return DB_Poll.getPollsSize(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollsSize(this.getReadableDatabase());
        }
    }

    public void addPollQuestion(PollQuestion pollQuestion) {
        try {
            DB_Poll.addPollQuestion(pollQuestion, this.getWritableDatabase());
         } catch (Exception e) {
            DB_Poll.addPollQuestion(pollQuestion, this.getWritableDatabase());
        }
    }

    /**
     * A failure part way through the list makes the retry resend every question, including any
     * already written.
     */
    public void addPollQuestions(ArrayList<PollQuestion> pollQuestions) {
        try {
            DB_Poll.addPollQuestions(pollQuestions, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollQuestions(pollQuestions, this.getWritableDatabase());
        }
    }

    public void updatePollQuestion(PollQuestion pollQuestion) {
        try{
            DB_Poll.updatePollQuestion(pollQuestion, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.updatePollQuestion(pollQuestion, this.getWritableDatabase());
        }
    }

    public void deletePollQuestion(String pollQuestionId) {
        try {
            DB_Poll.deletePollQuestion(pollQuestionId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollQuestion(pollQuestionId, this.getWritableDatabase());
        }
    }

    public void deletePollQuestions(List<String> pollQuestions) {
        try {
            DB_Poll.deletePollQuestions(pollQuestions, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollQuestions(pollQuestions, this.getWritableDatabase());
        }
    }

    /**
     * The id is passed to the question-existence check, so it must be a question id despite the
     * parameter name.
     */
    public boolean existePollQuestion(String pollId) {
        try {
            return DB_Poll.existePollQuestion(pollId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.existePollQuestion(pollId, this.getReadableDatabase());
        }
    }

    /**
     * Questions are fetched by their owning poll id. Relations come from
     * addAllPollQuestionsRelations.
     */
    public ArrayList<PollQuestion> getPollQuestionsByPollId(String pollId) {
        try {
            return DB_Poll.getPollQuestionsByPollId(pollId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollQuestionsByPollId(pollId, this.getReadableDatabase());
        }
    }

    public PollQuestion getPollQuestionById(String pollQuestionId) {
        try {
            return DB_Poll.getPollQuestionById(pollQuestionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollQuestionById(pollQuestionId, this.getReadableDatabase());
        }
    }

    public void addPollQuestionType(PollQuestionType pollquestiontype) {
        try {
            DB_Poll.addPollQuestionType(pollquestiontype, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollQuestionType(pollquestiontype, this.getWritableDatabase());
        }
    }

    public void addPollQuestionTypes(ArrayList<PollQuestionType> pollquestiontypes) {
        try {
            DB_Poll.addPollQuestionTypes(pollquestiontypes, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollQuestionTypes(pollquestiontypes, this.getWritableDatabase());
        }
    }

    /**
     * Updates one type despite the plural name. It takes a single PollQuestionType.
     */
    public void updatePollQuestionTypes(PollQuestionType pollquestiontype) {
        try {
            DB_Poll.updatePollQuestionTypes(pollquestiontype, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.updatePollQuestionTypes(pollquestiontype, this.getWritableDatabase());
        }
    }

    public void deletePollQuestionType(String pollQuestionTypeId) {
        try {
            DB_Poll.deletePollQuestionType(pollQuestionTypeId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollQuestionType(pollQuestionTypeId, this.getWritableDatabase());
        }
    }

    public void deletePollQuestionTypes(List<String> pollQuestionTypes) {
        try {
            DB_Poll.deletePollQuestionTypes(pollQuestionTypes, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollQuestionTypes(pollQuestionTypes, this.getWritableDatabase());
        }
    }

    public boolean existePollQuestionType(String pollquestiontypid) {
        try {
            return DB_Poll.existePollQuestionType(pollquestiontypid, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.existePollQuestionType(pollquestiontypid, this.getReadableDatabase());
        }
    }

    public void addPollAnswer(PollAnswer pollAnswer) {
        try {
            DB_Poll.addPollAnswer(pollAnswer, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollAnswer(pollAnswer, this.getWritableDatabase());
        }
    }

    /**
     * As with the other batch inserts, the retry resends the whole list after a partial failure.
     */
    public void addPollAnswers(ArrayList<PollAnswer> pollanswers) {
        try {
            DB_Poll.addPollAnswers(pollanswers, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addPollAnswers(pollanswers, this.getWritableDatabase());
        }
    }

    public void updatePollAnswer(PollAnswer pollanswer) {
        try {
            DB_Poll.updatePollAnswer(pollanswer, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.updatePollAnswer(pollanswer, this.getWritableDatabase());
        }
    }

    public void deletePollAnswer(String pollAnswerId) {
        try {
            DB_Poll.deletePollAnswer(pollAnswerId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollAnswer(pollAnswerId, this.getWritableDatabase());
        }
    }

    public void deletePollAnswers(List<String> pollanswers) {
        try {
            DB_Poll.deletePollAnswers(pollanswers, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollAnswers(pollanswers, this.getWritableDatabase());
        }
    }

    /**
     * The value goes to the by-question-id delete, so callers pass a question id even though the
     * parameter is named pollId.
     */
    public void deletePollAnswerByQuestionId(String pollId) {
        try {
            DB_Poll.deletePollAnswerByQuestionId(pollId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deletePollAnswerByQuestionId(pollId, this.getWritableDatabase());
        }
    }

    public boolean existePollAnswer(String pollanswerid) {
        try {
            return DB_Poll.existePollAnswer(pollanswerid, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.existePollAnswer(pollanswerid, this.getReadableDatabase());
        }
    }

    /**
     * Answers are keyed by question id, matching deletePollAnswerByQuestionId.
     */
    public ArrayList<PollAnswer> getPollAnswerByQuestionId(String pollQuestionId) {
        try {
            return DB_Poll.getPollAnswerByQuestionId(pollQuestionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollAnswerByQuestionId(pollQuestionId, this.getReadableDatabase());
        }
    }

    public PollAnswer getPollAnswerById(String pollAnswerId) {
        try {
            return DB_Poll.getPollAnswerById(pollAnswerId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Poll.getPollAnswerById(pollAnswerId, this.getReadableDatabase());
        }
    }

    /**
     * Takes only the poll id, while the matching add takes the whole Poll. To rebuild a poll's
     * relations, call this delete before addAllPollQuestionsRelations so old links don't survive.
     */
    public void deleteAllPollQuestionsRelations(String pollId) {
        try {
            DB_Poll.deleteAllPollQuestionsRelations(pollId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.deleteAllPollQuestionsRelations(pollId, this.getWritableDatabase());
        }
    }

    /**
     * The retry resends every relation of the poll, so relations stored by a failed first attempt
     * are sent a second time.
     */
    public void addAllPollQuestionsRelations(Poll poll) {
        try {
            DB_Poll.addAllPollQuestionsRelations(poll, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Poll.addAllPollQuestionsRelations(poll, this.getWritableDatabase());
        }
    }

    public void addImageRecognition(ImageRecognition imageRecognition) {
        try {
            DB_ImageRecognition.addImageRecognition(imageRecognition, this.getWritableDatabase());
        } catch (Exception e) {
            DB_ImageRecognition.addImageRecognition(imageRecognition, this.getWritableDatabase());
        }
    }

    /**
     * The retry resends the whole list, so entries already written before the failure are written
     * again.
     */
    public void addImageRecognitions(ArrayList<ImageRecognition> imageRecognitions) {
        try {
            DB_ImageRecognition.addImageRecognitions(imageRecognitions, this.getWritableDatabase());
        } catch (Exception e) {
            DB_ImageRecognition.addImageRecognitions(imageRecognitions, this.getWritableDatabase());
        }
    }

    public void updateImageRecognition(ImageRecognition imageRecognition) {
        try {
            DB_ImageRecognition.updateImageRecognition(imageRecognition, this.getWritableDatabase());
        } catch (Exception e) {
            DB_ImageRecognition.updateImageRecognition(imageRecognition, this.getWritableDatabase());
        }
    }

    public void deleteImageRecognition(String imageRecognitionId) {
        try {
            DB_ImageRecognition.deleteImageRecognition(imageRecognitionId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_ImageRecognition.deleteImageRecognition(imageRecognitionId, this.getWritableDatabase());
        }
    }

    public boolean existeImageRecognition(String imageRecognitionId) {
        try {
            return DB_ImageRecognition.existeImageRecognition(imageRecognitionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_ImageRecognition.existeImageRecognition(imageRecognitionId, this.getReadableDatabase());
        }
    }

    public ArrayList<ImageRecognition> getImageRecognitions() {
        try {
            return DB_ImageRecognition.getImageRecognitions(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_ImageRecognition.getImageRecognitions(this.getReadableDatabase());
        }
    }

    /**
     * Like the other by-id reads, a double failure throws to the caller instead of yielding an
     * empty result.
     */
    public ImageRecognition getImageRecognitionById(String imageRecognitionId) {
        try {
            return DB_ImageRecognition.getImageRecognitionById(imageRecognitionId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_ImageRecognition.getImageRecognitionById(imageRecognitionId, this.getReadableDatabase());
        }
    }

    public void addObject3d(Object3D object3D) {
        try {
            DB_Object3D.addObject3d(object3D, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Object3D.addObject3d(object3D, this.getWritableDatabase());
        }
    }

    /**
     * The retry resends every object after a partial failure.
     */
    public void addObject3Ds(ArrayList<Object3D> object3Ds) {
        try{
            DB_Object3D.addObject3Ds(object3Ds, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Object3D.addObject3Ds(object3Ds, this.getWritableDatabase());
        }
    }

    public void updateObject3D(Object3D object3D) {
        try{
            DB_Object3D.updateObject3D(object3D, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Object3D.updateObject3D(object3D, this.getWritableDatabase());
        }
    }

    public void deleteObject3D(String object3DId) {
        try{
            DB_Object3D.deleteObject3D(object3DId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_Object3D.deleteObject3D(object3DId, this.getWritableDatabase());
        }
    }

    public boolean existeObject3D(String object3DId) {
        try {
            return DB_Object3D.existeObject3D(object3DId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Object3D.existeObject3D(object3DId, this.getReadableDatabase());
        }
    }

    public ArrayList<Object3D> getObject3Ds() {
        try {
            return DB_Object3D.getObject3Ds(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Object3D.getObject3Ds(this.getReadableDatabase());
        }
    }

    public Object3D getObject3DById(String object3DId) {
        try {
            return DB_Object3D.getObject3DById(object3DId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Object3D.getObject3DById(object3DId, this.getReadableDatabase());
        }
    }

    /**
     * Looks up by place id rather than the object's own id and returns only the URL string, not an
     * Object3D.
     */
    public String getObject3DUrlByPlaceId(String place_id) {
        try {
            return DB_Object3D.getObject3DUrlByPlaceId(place_id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_Object3D.getObject3DUrlByPlaceId(place_id, this.getReadableDatabase());
        }
    }

    public void addVirtualVisit(VirtualVisit virtualVisit) {
        try {
            DB_VirtualVisit.addVirtualVisit(virtualVisit, this.getWritableDatabase());
        } catch (Exception e) {
            DB_VirtualVisit.addVirtualVisit(virtualVisit, this.getWritableDatabase());
        }
    }

    /**
     * The retry resends every visit after a partial failure.
     */
    public void addVirtualVisits(ArrayList<VirtualVisit> virtualVisits) {
        try {
            DB_VirtualVisit.addVirtualVisits(virtualVisits, this.getWritableDatabase());
        } catch (Exception e) {
            DB_VirtualVisit.addVirtualVisits(virtualVisits, this.getWritableDatabase());
        }
    }

    public void updateVirtualVisit(VirtualVisit virtualVisit) {
        try {
            DB_VirtualVisit.updateVirtualVisit(virtualVisit, this.getWritableDatabase());
        } catch (Exception e) {
            DB_VirtualVisit.updateVirtualVisit(virtualVisit, this.getWritableDatabase());
        }
    }

    public void deleteVirtualVisit(String virtualVisitId) {
        try {
            DB_VirtualVisit.deleteVirtualVisit(virtualVisitId, this.getWritableDatabase());
        } catch (Exception e) {
            DB_VirtualVisit.deleteVirtualVisit(virtualVisitId, this.getWritableDatabase());
        }
    }

    public boolean existeVirtualVisit(String virtualVisitId) {
        try {
            return DB_VirtualVisit.existeVirtualVisit(virtualVisitId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_VirtualVisit.existeVirtualVisit(virtualVisitId, this.getReadableDatabase());
        }
    }

    public ArrayList<VirtualVisit> getVirtualVisits() {
        try {
            return DB_VirtualVisit.getVirtualVisits(this.getReadableDatabase());
        } catch (Exception e) {
            return DB_VirtualVisit.getVirtualVisits(this.getReadableDatabase());
        }
    }

    public VirtualVisit getVirtualVisitById(String virtualVisitId) {
        try {
            return DB_VirtualVisit.getVirtualVisitById(virtualVisitId, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_VirtualVisit.getVirtualVisitById(virtualVisitId, this.getReadableDatabase());
        }
    }

    /**
     * Looks up by place id and returns just the URL string. Use getVirtualVisitById for the full
     * record.
     */
    public String getVirtualVisitURLByPlaceId(String place_id) {
        try {
            return DB_VirtualVisit.getVirtualVisitURLByPlaceId(place_id, this.getReadableDatabase());
        } catch (Exception e) {
            return DB_VirtualVisit.getVirtualVisitURLByPlaceId(place_id, this.getReadableDatabase());
        }
    }

}
