// Stand-in for a mail service: each mail Parse Server sends (verification, password reset) is
// appended to a file as one JSON line with its recipient, subject and text, the link included.
const fs = require('fs');

class MailAdapter {
  constructor(file) {
    this.file = file;
  }

  sendMail({ to, subject, text }) {
    fs.appendFileSync(this.file, JSON.stringify({ to, subject, text }) + '\n');
    return Promise.resolve();
  }
}

module.exports = MailAdapter;
