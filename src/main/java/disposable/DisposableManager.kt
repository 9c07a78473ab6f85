package disposable

/** The disposables a presenter ends when its screen goes: RxJava's CompositeDisposable under the name presenters inject it by. */
typealias DisposableManager = io.reactivex.disposables.CompositeDisposable
